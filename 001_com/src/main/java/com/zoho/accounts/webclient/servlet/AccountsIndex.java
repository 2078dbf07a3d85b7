/*
 * Builds the data map for the signed-in user's accounts home page and renders it with the
 * ACCOUNTS_INDEX template. A configured home redirection URL can replace the page with a redirect
 * before any data is gathered. Common values come first: profile, CSRF values, country, photo URL
 * and help links from configuration. Then the user type splits the work. Client portal users are
 * checked against their portal's home page setting and given a portal logout URL, header flag and
 * contact photo. Other users get role-based admin and feature flags. Any exception, including a
 * blocked portal home page, is logged and rethrown as an IOException.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AccountsIndex extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(AccountsIndex.class.getName());

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

        try {
            response.setContentType("text/html");
            User user = IAMUtil.getCurrentUser(); //No I18N
            long zuId = user.getZUID();                         //No I18N
            Map<String, Object> IndexMap = new HashMap<>();
            // A valid redirection URL combined with the Util check beside it sends the user away
            // at once, and no template is rendered.
            String redirectArattaiURL = AccountsConfiguration.getConfiguration("arattai.home.redirection.url", null); //No I18N
            if(Util.isValid(redirectArattaiURL)&&Util.isArattai()){
            	response.sendRedirect(redirectArattaiURL);
            	return;
            }
            IndexMap.put("errorMessage", Util.getErrorQS());
            IndexMap.put("isMobile", Util.isMobileUserAgent(request));
            IndexMap.put("userLoginName", user.getLoginName());
            IndexMap.put("zuId", user.getZuid());                        //No I18N
            IndexMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
            IndexMap.put("csrfValue", SecurityUtil.getCSRFCookie(request));
            // The country comes from the IP lookup when it has a code, and falls back to the
            // request locale's country otherwise.
            IPInfo ipInfo = IPInfo.getIPInfo(request);
            String currentCountry = ipInfo != null ? ipInfo.getCountryCode() : null;
            IndexMap.put("current_country", currentCountry != null ? currentCountry : request.getLocale().getCountry());//No I18N
            IndexMap.put("support_email", Util.getSupportEmailId(user));//No I18N
            IndexMap.put("gcount", 0);
            // The contacts thumbnail URL uses the https form only when the request scheme is
            // https; client portal users may have this replaced below.
            IndexMap.put("photoID", IAMProxy.getContactsServerURL(request.getScheme().equalsIgnoreCase("https"))+"/file?fs=thumb&ID="+ user.getZUID() +"&nps=404");//No I18N
            // The name and email are encoded for the output context each template key is used in:
            // HTML for display and JavaScript for the _JS key.
            IndexMap.put("userFullName", IAMEncoder.encodeHTML(user.getFullName()));     //No I18N
            IndexMap.put("userPrimaryEmail_JS", IAMEncoder.encodeJavaScript(user.getPrimaryEmail()));   //No I18N
            IndexMap.put("userPrimaryEmail_HTML", IAMEncoder.encodeHTML(user.getPrimaryEmail()));   //No I18N
            // This flag is also one of the two conditions for showing app passwords in the
            // non-client branch.
            boolean canShowTFAPage = AccountsUtil.isTFAConfigurationEnabled();
            IndexMap.put("canShowTFAPage", canShowTFAPage);//No I18N
            IndexMap.put("tfa_android_Link", AccountsConfiguration.getConfiguration("iam.tfaandroidlink", "https://play.google.com/store/apps/details?id=com.zoho.accounts.oneauth&utm_source=za_mfa_web&utm_medium=website&utm_campaign=oneauth"));
            IndexMap.put("tfa_ios_Link", AccountsConfiguration.getConfiguration("iam.tfaioslink", "https://itunes.apple.com/app/apple-store/id1142928979?pt=423641&ct=za_mfa_web&mt=8"));
            IndexMap.put("fta_oneauth_link", AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url","https://zoho.to/za_mfa_web_zoa"));
            IndexMap.put("mfa_panel_oneauth_link", AccountsConfiguration.getConfiguration("mfa.panel.one.auth.url","https://zurl.to/ac_mfa_oawebsite"));
            IndexMap.put("how_to_sign_in_link", AccountsConfiguration.getConfiguration("how.to.sign.in.link","https://zurl.to/ac_mfa_oaworks"));
            IndexMap.put("show_mobile_placeholder", "true".equals(AccountsConfiguration.getConfiguration("mobile.placeholder.enable","false")));
            IndexMap.put("isZohoDomain", Util.isZoho());
            IndexMap.put("passkeyURL", AccountsConfiguration.getConfiguration("passkey.howtoresolve.url","https://help.zoho.com/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/passkey-sign-in-failed-on-mac")); //No I18N
            IndexMap.put("passkeyHelpDocURL", AccountsConfiguration.getConfiguration("passkey.helpdoc","https://zurl.to/ac_setup_passkey")); //No I18N
            IndexMap.put("isProfilePicExist", Util.USERAPI.isUserPhotoExist(user.getZUID()));  
            	
            // Client portal users and regular users get different sets of keys. A template using a
            // key from the other branch will find it missing.
            boolean isClientUser = IAMUtil.isClientUser();
            IndexMap.put("isClientPortalAccount", isClientUser); //No I18N
            String zaid = null;
            String zaaid = null;
            if (isClientUser) {
                zaid = ClientPortalUtil.getCurrentZAID();
                zaaid = ClientPortalUtil.getCurrentZAAID();
                // The portal setting is looked up by zaaid when that is valid, and by zaid
                // otherwise.
                String portalConfig = Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid) ? zaaid : zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_HOME_PAGE.getConfigName());  
                // Only a present value other than "true" (any case) blocks the page. A missing
                // setting lets the page render.
                if(Util.isValid(portalConfig) && !"true".equalsIgnoreCase(portalConfig)){ //No I18N
                	throw new IAMException(IAMException.IAMErrorCode.A103);
                }
                IndexMap.put("clientUserPicPref", 4); //No I18N

                String serverUrl = request.getRequestURL().toString().replace(request.getRequestURI().toString(), "");
                serverUrl = serverUrl.concat(request.getContextPath());
                Util.getCurrentIAMServerURL(request);
                String logoutUrl = serverUrl + "/accounts/logout?client_portal=true&zaid=" + zaid + "&serviceurl=" + serverUrl;
                IndexMap.put("LogoutURL", IAMEncoder.encodeHTML(logoutUrl));
                // The header is shown only when the account has this configuration and its value
                // is exactly "true".
                AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "show.homepage.header").GET();  
                boolean showHeader = conf!=null && "true".equals(conf.getConfigValue()); //No I18N
                IndexMap.put("show_header",showHeader) ; //No I18N
                // A valid contact photo URL replaces the default thumbnail URL set earlier.
                String contactPhotoURL = ClientPortalUtil.getPhotoLoadURL(request,user);
                if(Util.isValid(contactPhotoURL)){
                    IndexMap.put("photoID", contactPhotoURL);
                }
            } else {
                // Each role is queried from the container by the exact string given, so the
                // strings must match the configured role names character for character.
                boolean isIAMAdmin =  request.isUserInRole("IAMAdmininistrator"); //No I18N
                boolean isIAMUser = request.isUserInRole("IAMUser"); //No I18N
                boolean isIAMOperator =  request.isUserInRole("IAMOperator"); //No I18N
                boolean isSupportAdmin =  request.isUserInRole("SupportAdmin"); //No I18N
                boolean isIAMServiceAdmin =  request.isUserInRole("IAMServiceAdmin"); //No I18N
                boolean isLegalAdmin =  request.isUserInRole("LegalAdmin"); //No I18N
                boolean isOAuthAdmin  =  request.isUserInRole("OAuthAdmin"); //No I18N
                boolean isDomainAdmin  =  request.isUserInRole("IAMDomainAdmin");
                boolean isIAMSupportAdmin  =  request.isUserInRole("IAMSupportAdmin"); //No I18N
                boolean isIAMCacheAdmin  =  request.isUserInRole("IAMCacheAdmin"); //No I18N
                boolean isIAMCacheViewer  =  request.isUserInRole("IAMCacheViewer"); //No I18N
                boolean isClearCacheOperator  =  request.isUserInRole("ClearCacheOpertor"); //No I18N
                boolean isIAMTemplateAdmin  =  request.isUserInRole("IAMTemplateAdmin"); //No I18N
                boolean isIAMSystemAdmin  =  request.isUserInRole("IAMSystemAdmin");		//No I18N
                boolean isSDAdmin = request.isUserInRole("SDAdmin"); //No I18N
                boolean isMarketingAdmin = request.isUserInRole("MarketingAdmin"); //No I18N
                boolean isIAMPrivilegeView = request.isUserInRole("IAMPrivilegeView");	//No I18N
                boolean isAdmin = false;
                // Holding any one of the seventeen roles checked above is enough to mark the user
                // as an admin for the template.
                if(isIAMAdmin || isIAMUser || isIAMOperator || isSupportAdmin || isIAMServiceAdmin || isLegalAdmin || isOAuthAdmin || isDomainAdmin
                		|| isIAMSupportAdmin || isIAMCacheAdmin || isClearCacheOperator || isIAMTemplateAdmin || isIAMSystemAdmin || isSDAdmin || isMarketingAdmin || isIAMCacheViewer || isIAMPrivilegeView){
                    isAdmin = true ;
                }
                IndexMap.put("isAdmin", isAdmin);//No I18N
                boolean showAppPasswords = false;
                // App passwords need both this setting (default "true") and two-factor
                // configuration to be enabled.
                if ("true".equals(AccountsConfiguration.getConfiguration("show.app.password", "true"))) {
                    if(canShowTFAPage){
                        showAppPasswords = true;
                    }
                }
                IndexMap.put("showAppPasswords", showAppPasswords);//No I18N
                boolean showDeviceLogins = false;
                // Device logins are shown only when suspicious activity tracking is enabled for
                // this user's zaid and ZUID.
                if (SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), String.valueOf(zuId))) {
                    showDeviceLogins = true;
                }
                IndexMap.put("showDeviceLogins", showDeviceLogins);//No I18N
                boolean showSecurityNotifications = false;
                // Security notifications default to hidden, and only the exact value "true" turns
                // them on.
                if ("true".equals(AccountsConfiguration.getConfiguration("enable.security.notifications", "false"))) {
                    showSecurityNotifications = true;
                }
                IndexMap.put("showSecurityNotifications", showSecurityNotifications);//No I18N
                boolean showSamlPage = false;
                // Only organisation admins see the SAML page.
                if (user.isOrgAdmin()) {
                    showSamlPage = true;
                }
                IndexMap.put("showSamlPage", showSamlPage);//No I18N
                IndexMap.put("is_org_user", user.isOrgUser());   //No I18N
                boolean showGroupsPage = false;
                if ("true".equals(AccountsConfiguration.getConfiguration("show.iam.personalgroups", "true"))) {
                    showGroupsPage = true;
                }
                IndexMap.put("showGroupsPage", showGroupsPage);//No I18N

//  			Logout Url
                IndexMap.put("LogoutURL",
                        IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request, "AaaServer", request.getRequestURL().toString())));   //No I18N
                
                boolean showCertificatePage = false;
                boolean showPrivacyPage = false;
                // The current data centre's description is added only when this typed setting is
                // true. Otherwise the DC_location key is absent.
                boolean showUserCurrentDC = (boolean)AccountsConfiguration.getConfigurationTyped("show.user.current.dc", false) ;
                if(showUserCurrentDC){
                	IndexMap.put("DC_location", DCLUtil.getPresentLocation().getDescription());
                }
                IndexMap.put("showUserCurrentDC", showUserCurrentDC);
				IndexMap.put("reloginUrlPath",com.zoho.accounts.internal.util.Util.getReauthUrlPath());
                // These two flags are passed to the template as 1 or 0 rather than as booleans.
                IndexMap.put("showCertificatePage", showCertificatePage?1:0);//No I18N
                IndexMap.put("showPrivacyPage", showPrivacyPage?1:0);//No I18N
                IndexMap.put("hideHelpLinks", "true".equals(AccountsConfiguration.getConfiguration("hide.helplink", "false")));//No I18N
                IndexMap.put("userGuideLink", AccountsConfiguration.IAM_USERGUIDELINK.getValue()); //No I18N
                IndexMap.put("developerGuideLink", AccountsConfiguration.IAM_DEVELOPERGUIDELINK.getValue()); //No I18N
                IndexMap.put("faqsLink", AccountsConfiguration.IAM_FAQSLINK.getValue()); //No I18N
                IndexMap.put("contactUSLink", AccountsConfiguration.getConfiguration("iam.contactus","https://zurl.to/ac_contactus")); //No I18N
                IndexMap.put("bestPracticesLink", AccountsConfiguration.getConfiguration("iam.bestpractices","https://zurl.to/ac_bestpractices")); //No I18N
                IndexMap.put("ztopbarProductLink", AccountsConfiguration.getConfiguration("ztopbar.product.list","")); //No I18N
            }
            // The raw configuration string is passed on, with the same key and "true" default that
            // gate the reset-IP page in AccountRecovery, so the home page link and the page agree.
            IndexMap.put("canShowResetIP", AccountsConfiguration.getConfiguration("enable.reset.ip.recovery","true"));
            TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.ACCOUNTS_INDEX, IndexMap, response.getWriter());
        }
        catch (Exception e) {
            // Errors from any step, including the portal home page check, are rethrown as an
            // IOException with the cause attached.
            LOGGER.log(Level.WARNING,"Exception while rendering Account's Index webpage",e);
            throw new IOException(e);
        }
    }
}
