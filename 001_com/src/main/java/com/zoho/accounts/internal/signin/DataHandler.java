/*
 * Defines the deployment-specific hooks the sign-in flow calls (users, domains, signup and SAML
 * rules, templates, modes), plus shared helpers that build parameter maps for the sign-in,
 * recovery and announcement pages. Callers reach the implementation through getInstance, which
 * returns the one held by AccountsSetup. The concrete helpers use the abstract
 * getRequestUriPrefix, and getServerURL supplies the base for absolute recovery links.
 * getServiceName resolves the effective service from a request attribute, a parameter or the
 * current org type, with AaaServer as the last resort.
 */
package com.zoho.accounts.internal.signin;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMStatusCode;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.iam.security.UserAgent;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.internal.AccountsSetup;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.webclient.servlet.Signin;
import com.zoho.iam2.rest.ServiceOrgUtil;
import com.zoho.resource.ResourceException;

import freemarker.template.SimpleHash;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public abstract class DataHandler
{
    public abstract User getUser(String id, HttpServletRequest request) throws IAMException;
    public abstract SystemResourceProto.DCLocation getGeoDCLocation(String remoteIPAddress);
    public abstract String getCookieDomain(HttpServletRequest request);
    public abstract boolean isTrustedDomain(HttpServletRequest request, User user, String cookieDomain, String serviceName);
    public abstract boolean isServiceTempAuthNeeded(HttpServletRequest request, String regUrl);
    public abstract boolean isClientPortal();
    public abstract boolean isSignupAllowed(String hdomain) throws ResourceException;
    public abstract boolean isUserNameExists(String username, String action) throws ResourceException;  
    public abstract boolean isMobileUserNameExists(String countryCode, String mobileNo, String action) throws ResourceException;
    public abstract boolean isCaptchaRequiredForSignup(AppConfiguration aConf);
    public abstract boolean isTrustedDomain(String url, String serviceName);
    public abstract User addUserForSAML(String uEmail,String uFirstName, String uLastName, String uDispName, String rolename, String samlDomain, JSONObject extraInfo, int signupNotifyAdmin, String pass, String serviceName) throws ResourceException, IAMException;
    public abstract String getSamlAcsUrl(AccountsProto.Account.AuthDomain.Saml samlConf);
    public abstract String getSAMLRedirectionURL(HttpServletRequest request);
    public String getServerURL(HttpServletRequest request)
    {
        String requestURI = request.getRequestURI().toString();  
        
        String serverUrl = null;
        if(requestURI.equals("/")){
            serverUrl = request.getRequestURL().toString();
            serverUrl = serverUrl.substring(0, serverUrl.length()-1);
        }
        else{
            serverUrl = request.getRequestURL().toString().replace(requestURI, "");
        }
        
        // The context path is empty for a root-deployed app, leaving the bare host part.
        serverUrl = serverUrl.concat(request.getContextPath());
        return serverUrl;
    }
    
    public abstract String getRequestUriPrefix();
    
    
    public static DataHandler getInstance() {
        return AccountsSetup.getInstance().getDataHandlerInstance();
    }
    
    /**
     * Builds the FreeMarker model for the sign-in page from request parameters, configuration and
     * this handler's hooks.
     */
    public SimpleHash loadSigninParams(HttpServletRequest request) {
        SimpleHash signinHash = new SimpleHash();
        // Script parameters are copied first, so any later put with the same key replaces the
        // copied value.
        Signin.updateParameters(request, signinHash, Signin.SIGNIN_SCRIPT_PARAMS);
        // The service name is normalized first, and the service URL is resolved for that
        // normalized name.
        String serviceName = Util.getAppName(request.getParameter("servicename")); 
        String serviceurl = Util.getAppURL(serviceName,request.getParameter("serviceurl"));
        String resetPassUrl = new StringBuilder(getServerURL(request)).append(com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI()) .toString();
        String resetIPUrl = new StringBuilder(getServerURL(request)).append(com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI()) .toString();
        int isMobile = (com.adventnet.iam.internal.Util.isMobileUserAgent(request) ? 1 : 0);
        int isDarkmode = ("true".equals(request.getParameter("darkmode"))?1:0);
        
        String cookieDomain = IAMProxy.getIAMCookieDomain();
        UserAgent userAgent = new UserAgent(request.getHeader("User-Agent"));
        String captchaNeeded = "false";
        // The captcha flag becomes "true" only for HIP_REQUIRED; a null or any other status leaves
        // it "false".
        IAMStatusCode.StatusCode code = SigninUtil.checkCaptcha(request, null);
        if (code != null && code == IAMStatusCode.StatusCode.HIP_REQUIRED) {
            captchaNeeded = "true";
        }
        
        String loginid = SigninUtil.getLoginIDfromRequest(request);
        
        signinHash.put("CC", com.adventnet.iam.internal.Util.isValid(request.getParameter("CC")) ? request.getParameter("CC") : "");
        signinHash.put("loginId", com.adventnet.iam.internal.Util.isValid(loginid) ? loginid : "");
        signinHash.put("serviceurl", serviceurl);
        signinHash.put("servicename", serviceName);
        signinHash.put("isMobile", isMobile);
        // The base implementation always reports 0 here.
        signinHash.put("isClientPortal", 0);
        signinHash.put("cookieDomain", cookieDomain);
        signinHash.put("isDarkmode", isDarkmode);
        // Unlike isMobile, this flag uses the parsed User-Agent device type and is 1 only for a
        // MOBILE device.
        signinHash.put("isMobileonly", "MOBILE".equalsIgnoreCase(userAgent.getDeviceType()) ? 1 : 0);
        signinHash.put("captchaNeeded", captchaNeeded);
        signinHash.put("uri_prefix", getRequestUriPrefix());
        signinHash.put("iam_reload_cookie_name", "_z_identity");
        // The email field is read-only only when a login id was found and email_readonly parses as
        // true; "disabled" is the value the template receives.
        signinHash.put("readOnlyEmail", (com.adventnet.iam.internal.Util.isValid(loginid) && (Boolean.parseBoolean(request.getParameter("email_readonly")))) ? "disabled" : "");
        signinHash.put("country_code", com.adventnet.iam.internal.Util.getCountryList());
        // Falls back to "US" when the locale or its country is null; an empty country string is
        // passed through as is.
        signinHash.put("reqCountry", (request.getLocale() != null && request.getLocale().getCountry() != null) ? request.getLocale().getCountry() : "US");
        signinHash.put("resetPassUrl", resetPassUrl);
        signinHash.put("resetIPUrl", resetIPUrl);
        // Forgot-password is hidden if either the request asks for it or the global configuration
        // (default "false") says so.
        signinHash.put("ishideFp", "true".equals(request.getParameter("hide_fp")) || "true".equals(AccountsConfiguration.getConfiguration("hide.forgot.password","false")));
        signinHash.put("hide_change","true".equals(request.getParameter("hide_change")));
        // The key is added only when the parameter is exactly "true", so templates otherwise see
        // no m_redirect at all.
        if("true".equals(request.getParameter("m_redirect"))){
            signinHash.put("m_redirect", request.getParameter("m_redirect"));
        }
        // On mobile, Apple sign-in is opt-in: it shows only when hideapple is explicitly "false"
        // and the feature is enabled, so a missing parameter gives false. On desktop it is
        // opt-out: it shows unless hideapple is "true", still only with the feature enabled.
        if(isMobile == 1)
        {
            boolean canShowAppleSignIn = false;
            if(request.getParameter("hideapple") != null && com.adventnet.iam.internal.Util.isCommonFSEnabledFor("apple")){
                canShowAppleSignIn = "false".equals(request.getParameter("hideapple"));
            }
            signinHash.put("apple", canShowAppleSignIn);
        }
        else
        {
            signinHash.put("apple",!"true".equals(request.getParameter("hideapple")) && com.adventnet.iam.internal.Util.isCommonFSEnabledFor("apple"));
        }
        signinHash.put("isKeepMeSignin",("true".equals(AccountsConfiguration.getConfiguration("enable.keepme.signin","false")) ? 1 : 0));
        signinHash.put("accounts_support_contact_email_id", com.adventnet.iam.internal.Util.getSupportEmailId());
        
        return signinHash;
    }
    
    /**
     * Chooses between two recovery modes: a valid digest parameter gives digest mode with no login
     * prefill, anything else gives primary mode with the login id and country data.
     */
    public Map<String,Object> loadRecoveryParams(HttpServletRequest request){
        Map<String,Object> recoveryMap = new HashMap<>();
        
        if(com.adventnet.iam.internal.Util.isValid(request.getParameter("digest"))){
            recoveryMap.put("digest_id", request.getParameter("digest"));
            recoveryMap.put("recovery_mode", "digest");
        }
        else{ 
            String loginid = SigninUtil.getLoginIDfromRequest(request);
                        
            recoveryMap.put("login_id", com.adventnet.iam.internal.Util.isValid(loginid) ? loginid : "");
            recoveryMap.put("country_code",com.adventnet.iam.internal.Util.getCountryList());
            recoveryMap.put("req_country",(request.getLocale() != null && request.getLocale().getCountry() != null) ? request.getLocale().getCountry() : "US");
            recoveryMap.put("recovery_mode", "primary");
        }
        int isDarkmode = ("true".equals(request.getParameter("darkmode"))?1:0);
        String serviceName = Util.getAppName(request.getParameter("servicename")); 
        recoveryMap.put("service_name", serviceName);
        recoveryMap.put("service_url", Util.getAppURL(serviceName, request.getParameter("serviceurl")));
        recoveryMap.put("isDarkmode", isDarkmode);
        recoveryMap.put("context_path", request.getContextPath());
        recoveryMap.put("is_mobile",com.adventnet.iam.internal.Util.isMobileUserAgent(request));
        recoveryMap.put("uri_prefix", getRequestUriPrefix());
        // Only an exact match of context path plus "/resetip" selects the reset-IP URI; any other
        // URI, including one with a trailing slash, gets the recovery page URI.
        if(request.getRequestURI().equals(request.getContextPath() + "/resetip")){
            recoveryMap.put("recovery_uri", com.adventnet.iam.internal.Util.AccountsUIURLs.RESET_IP.getURI());
        }
        else{
             recoveryMap.put("recovery_uri", com.adventnet.iam.internal.Util.AccountsUIURLs.RECOVERY_PAGE.getURI());
        }
        // The raw parameter is stored, so the value may be null.
        recoveryMap.put("hide_signup", request.getParameter("hide_signup"));
        return recoveryMap;
    }
    
    /**
     * Service name and URL come from the already-parsed SignInParams rather than from the request.
     */
    public Map<String,Object> loadAnnouncementParams(HttpServletRequest request, SignInParams params) throws Exception
    {
        Map<String,Object> annMap = new HashMap<>();
        annMap.put("service_name", params.getServiceName());
        annMap.put("service_url", params.getServiceUrl());
        annMap.put("is_mobile", com.adventnet.iam.internal.Util.isMobileUserAgent(request));
        // The placeholder flag is read from configuration with false as the default.
        annMap.put("mob_plc_holder", AccountsConfiguration.getConfigurationTyped("mobile.placeholder.enable", false));
        return annMap;
    }
    
    public abstract boolean isUnconfirmedSigninModeAllowed() throws IAMException;

    public abstract void loadSignupScript(HttpServletRequest request, HttpServletResponse response) throws Exception;
    
    public abstract void loadScreenContent(HttpServletRequest request, AccountsInternalConst.ScreenFileTemplate template, Map<String, Object> context ,Writer writer) throws IOException;

    public abstract String getConfigPrefix();
    
    public abstract List<String> getAllowedModes(User user) throws IAMException;
    
    public abstract boolean isAnnouncementEnabled();

    public abstract String getOrgContactSupportEmail(Org org) throws IAMException;
    
    public abstract boolean isSignupOnSignin();
    
    public abstract String getSMSTemplate(AccountsInternalConst.MobileSMSUseCase type, Locale locale, String orgId, String serviceName) throws IAMException;

    public abstract boolean isSigninOnRecovery();
    
    public abstract AccountsInternalConst.SignupMode getDefaultSignupMode();
    
    /**
     * Looks up the service in order: the pa.servicename request attribute, then the servicename
     * parameter, then the current org type, and finally AaaServer.
     */
    public String getServiceName(HttpServletRequest request)
    {
        String serviceName = null;
        // A null request skips both lookups and goes straight to the org-type fallback.
        if(request != null){
            serviceName = (String) request.getAttribute("pa.servicename");
            if(!com.adventnet.iam.internal.Util.isValid(serviceName)){
                serviceName = request.getParameter("servicename"); 
            }
        }
        
        // Fall back to the service of the current org type
        if(!com.adventnet.iam.internal.Util.isValid(serviceName) || "AaaServer".equalsIgnoreCase(serviceName)){
            // A result of -1 leaves the name unchanged, so a blank or AaaServer value ends as
            // "AaaServer"; for example, a parameter "AaaServer" with org type 5 returns whatever
            // name ServiceOrgUtil maps 5 to, if valid.
            int orgType = ClientPortalUtil.getCurrentOrgType();
            if(orgType != -1){
                serviceName = ServiceOrgUtil.getServiceNameFromOrgType(orgType, true, true);
            }
        }
        return (com.adventnet.iam.internal.Util.isValid(serviceName) ? serviceName : "AaaServer");
    }
}
