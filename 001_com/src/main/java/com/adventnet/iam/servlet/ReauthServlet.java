/*
 * Renders the re-authentication page for the current user. doGet chooses the primary
 * authentication modes from one of two sources: the origin data centre of a cloned user when
 * multi-DC sign-in is enabled, or the user's regular reauth modes. Those modes go to the
 * REAUTH_PAGE template as primaryAuthModes. When they include jwt, setDataInDigest first stores
 * the requested service, URL, action and post flag in a cache entry. The full set of page values
 * (sign-in options, linked identity providers, CSRF names, callback and service parameters) is
 * filled only outside the multi-DC case, and ICRESTException failures go to the error JSP while
 * any other failure is rethrown as IOException.
 */
package com.adventnet.iam.servlet;

import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.cache.MemCacheConstants;
import com.zoho.accounts.cache.MemCacheKey;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.AuthModesManager;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SignInModes;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.webclient.util.WebClientUtil;
import com.zoho.iam.rest.exception.ICRESTException;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;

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

public class ReauthServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ReauthServlet.class.getName());

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        User user = IAMUtil.getCurrentUser();
        try {
            response.setContentType("text/html");
            Map<String, Object> dataMap = new HashMap<String, Object>();
            // The same identifier is exposed as the loginid request attribute and passed to both
            // mode builders below.
            String identifier = "";
            request.setAttribute("loginid", identifier);
            SignInModes modes = DataHandler.getInstance().getSignInModesInstance(user, request, null, AccountsConstants.UserOperation.REAUTH);
            JSONObject modesJson = null;
            boolean isMultiDC = false;
            // This path is taken only for cloned users while the multi-DC feature is on; it builds
            // the modes from the user's origin data centre instead of from initReauthModes.
            if(SigninUtil.isMultiDCAuthEnabled() && user != null && user.isClonedUser()) {
                AccountsProto.Account.User.UserMultiDCInfo multidcInfo = DCLUtil.getOriginDCLocForUser(user);
                if(multidcInfo != null && IAMUtil.isValid(multidcInfo.getDc())) {
                    AuthModesManager modesManager= new AuthModesManager(user, AccountsInternalConst.AuthType.primary, -1, request, identifier, AccountsConstants.UserOperation.REAUTH);
                    modesManager.addMultiDC(multidcInfo);
                    modesJson = modesManager.toJsonString();
                    dataMap.put("multiDC", true);
                    dataMap.put("userEmailAddress", user.getVerifiedEmail());
                    isMultiDC = true;
                }
                // If the origin data centre is missing or the built modes lack a multidc entry, an
                // IAMSecurityException is thrown; it is not an ICRESTException, so the catch
                // rethrows it as IOException rather than forwarding to the error page.
                if(modesJson == null || !modesJson.has("multidc")) {
                    throw new IAMSecurityException("UNAUTHORISED");
                }
            }
            else {
                modesJson = modes.initReauthModes(identifier);
                dataMap.put("multiDC", false);
            }
            dataMap.put("primaryAuthModes", modesJson);
            // parseBoolean treats null and any value other than a case-insensitive "true" as
            // false.
            boolean postAction = Boolean.parseBoolean(request.getParameter("post"));
            String servicename = DataHandler.getInstance().getServiceName(request);
            String serviceurl = request.getParameter("serviceurl");
            String actionId = request.getParameter("actionid");
            // The digest data is written only when the chosen modes include jwt; setDataInDigest
            // logs its own failures, so the page still renders if caching fails.
            if(modesJson.has("jwt")) {
                //for JWT based verification
                setDataInDigest(servicename, serviceurl, actionId, postAction);
            }
            // In the multi-DC case the template receives only multiDC, userEmailAddress,
            // primaryAuthModes and SCL; everything in this block serves the local reauth form.
            if(!isMultiDC) {
                // isAuth is true when no temporary auth token is bound to the current thread.
                dataMap.put("isAuth", Util.getTempAuthTokenFromThreadLocal() == null);
                dataMap.put("wmsjsurl", WebClientUtil.getWMSJSURL(request));
                dataMap.put("wmsjsintegrity", WebClientUtil.getWMSIntegritry(false));
                dataMap.put("wmsSRIValues", WebClientUtil.getWMSIntegritry(true));

                dataMap.put("userEmail", SigninUtil.getMorphedIdentifier(user.getDisplayId()));//NO OUTPUTENCODING

                // The forgot-password link is hidden only when hide_fp is exactly the lowercase
                // string "true"; hide_change and darkmode below use the same exact match, while
                // post and closeaccount use parseBoolean and ignore case.
                dataMap.put("showForgotPwdLink", !"true".equals(request.getParameter("hide_fp")));
                int isMobile = Util.isMobileUserAgent(request) ? 1 : 0;
                dataMap.put("isMobile", isMobile);
                dataMap.put("saml", modesJson.has("saml"));

                // Linked identity providers other than ZOHO are collected by name into a map, so
                // duplicates collapse: two linked accounts with one provider plus one with another
                // give IDP_Count 2. Providers that valueOfInt cannot resolve are skipped, and
                // idpList and IDP_Count are set only when the user has at least one open id; if
                // all of them are ZOHO the map is empty and the count is 0.
                AccountsProto.Account.User.OpenId[] openids = CSPersistenceAPIImpl.getOpenIdByZuid(user.getZUID());
                if(openids != null && openids.length > 0){
                    int idp_size = 0;
                    Map<String, Object> IDP_Map = new HashMap<>();
                    for(AccountsProto.Account.User.OpenId openId: openids){
                        if(openId.getIdp() != AccountsConstants.IdentityProvider.ZOHO.dbValue()){
                            AccountsConstants.IdentityProvider provider = AccountsConstants.IdentityProvider.valueOfInt(openId.getIdp());
                            if (provider!=null) {
                                IDP_Map.put(provider.name(), true);
                            }
                        }
                    }
                    idp_size = IDP_Map.size();
                    dataMap.put("idpList", IDP_Map);
                    dataMap.put("IDP_Count", idp_size);
                }
                dataMap.put("zuid", user.getZuid());
                dataMap.put("userLoginName",  user.getLoginName());
                dataMap.put("copy_right_year", Util.getCopyRightYear());

                dataMap.put("post_action", postAction);
                dataMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
                dataMap.put("csrfCookieName", SecurityUtil.getCSRFCookieName(request));

                dataMap.put("call_back_args", request.getParameter("arguments"));
                dataMap.put("call_back", request.getParameter("callback"));
                dataMap.put("contextpath", request.getContextPath());
                dataMap.put("resetPassUrl", request.getContextPath() + "/password");
                dataMap.put("isZohoAccount", user.getIDP() != 0);

                dataMap.put("passKeyHelpDoc", AccountsConfiguration.getConfiguration("passkey.howtoresolve.url", "https://help.example/kb/articles/passkey-sign-in-failed-on-mac"));
                dataMap.put("service_url", serviceurl);
                dataMap.put("service_name", servicename);
                dataMap.put("hideUserChange", "true".equals(request.getParameter("hide_change")));
                dataMap.put("closeaccount", Boolean.parseBoolean(request.getParameter("closeaccount")));
                // The logout URL is built from the same service name and URL that are echoed to
                // the page.
                dataMap.put("LogoutURL", IAMUtil.getLogoutURL(servicename, serviceurl));
                dataMap.put("iam_URL", Util.getIAMURL());
                dataMap.put("UrlScheme",AccountsConfiguration.getConfiguration("OneAuth.App.urlscheme","ZOA"));
                dataMap.put("actionid", actionId);
                dataMap.put("isDarkmode", "true".equals(request.getParameter("darkmode")));
                dataMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());
                // totp_size comes from configuration, while otp_length comes from the mail
                // verification code generator.
                dataMap.put("totp_size" , AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
            }
            // SCL is added in both branches, so the multi-DC page also receives it.
            dataMap.put("SCL",new StaticContentLoader());
            TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.REAUTH_PAGE, dataMap, response.getWriter());
        }
        catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while rendering reauth webpage", e);
            // Only ICRESTException is turned into an error page; the status stays GENERAL_ERROR
            // unless its custom error code equals USER_SIGNIN_MODE_NOT_ALLOWED.
            if(e instanceof ICRESTException) {
                IAMStatusCode.StatusCode statusCode = IAMStatusCode.StatusCode.GENERAL_ERROR;
                if(IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED.getCode().equals(((ICRESTException)e).getCustomErrorCode())) {
                    statusCode = IAMStatusCode.StatusCode.USER_SIGNIN_MODE_NOT_ALLOWED;
                    String adminEmail = null;
                    // The org contact email is a best-effort extra: a lookup failure is logged,
                    // admin_email is set to null, and the error page is still shown.
                    try {
                        adminEmail = SigninUtil.getMorphedEmail(com.zoho.accounts.internal.util.Util.getOrgContactEmailId(user));
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Exception while getting org contact email in reauth page ", ex);
                    }
                    request.setAttribute("admin_email", adminEmail);
                }
                request.setAttribute("statuscode", statusCode);
                request.getRequestDispatcher("/v2/ui/unauth/ui-error.jsp").forward(request, response);
                // Returning after the forward keeps handled errors from reaching the IOException
                // rethrow below.
                return;
            }
            throw new IOException(e);
        }
    }

    /**
     * To implement the JWT based Re-Auth verification. 
     */
    private void setDataInDigest(String serviceName, String serviceUrl, String actionId, boolean isPostAction) {

        // Holds the service name, service URL and action id, each only when valid, plus the post
        // flag, which is always present.
        JSONObject reauthJson = new JSONObject();

        if(Util.isValid(serviceName)) {
            reauthJson.put("servicename",serviceName);
        }
        if(Util.isValid(serviceUrl)) {
            reauthJson.put("serviceurl",serviceUrl);
        }
        reauthJson.put("isPostAction",isPostAction);
        if(Util.isValid(actionId)) {
            reauthJson.put("actionid",actionId);
        }

        try {

            // Read, merge and write back: when the stored entry is absent or converts to null a
            // new object is used, and jwt_ra_data replaces only its own key, so other values in
            // the entry survive.
            MemCacheKey reauthTempDataKey = MemCacheConstants.getReauthTempDataKey();
            String jsonStr = Util.cacheInternalAPI.getCache(MemCacheConstants.USER_AUX, reauthTempDataKey);
            JSONObject json = Util.convertToJson(jsonStr);

            if(json == null) {
                json = new JSONObject();
            }

            json.put("jwt_ra_data", reauthJson);

            // The expiry is the temp token validity times 1000 to get milliseconds, e.g. a
            // validity of 300 gives 300000.
            Util.cacheInternalAPI.upsertWithExpiry(MemCacheConstants.USER_AUX, reauthTempDataKey, json.toString(), Util.getTempTokenValidity() * 1000);//In millis
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while setting user JWT token details for re-auth :: {0}, Error messgae is :: {1}",new Object[]{reauthJson , e});
        }
    }
}
