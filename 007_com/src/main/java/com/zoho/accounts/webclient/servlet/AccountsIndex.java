/*
 * Renders the signed-in user's account home page as HTML. doGet gathers the current user's
 * details, configuration switches and help links into one map of template values, then passes that
 * map to TemplateLoader to write the page. The request takes one of two branches. Client-portal
 * users get portal-specific values, and the request is refused when neither their portal nor their
 * service enables the home page. All other users get role, data-centre and feature-toggle values.
 * Any exception is logged and rethrown as an IOException.
 */
package com.zoho.accounts.webclient.servlet;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.UserMultiDCInfo;
import com.adventnet.iam.internal.AuthFactorUtil;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsUtil;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.fs.FSConsumerUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.signin.SigninUtil;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.templateengine.TemplateLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Only GET is handled. Each request builds its own value map, so the logger is the only thing
 * requests share.
 */
public class AccountsIndex extends HttpServlet{
    
    private static final Logger LOGGER = Logger.getLogger(AccountsIndex.class.getName());


    /**
     * The current user must be present, because getZUID is called on it at once. If the user is
     * null, the NullPointerException goes to the catch at the end and comes out as an IOException.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        try
        {
            // The content type is set before the possible redirect, and before any template output
            // is written.
            response.setContentType("text/html");
            User user=IAMUtil.getCurrentUser();
            long zuId=user.getZUID();
            Map<String,Object> IndexMap = new HashMap<>();
            // The configuration default is null. The redirect happens only when the value passes
            // Util.isValid and Util.isArattai() is true. Returning here skips all of the page
            // building below.
            String redirectArattaiURL = AccountsConfiguration.getConfiguration("arattai.home.redirection.url",null);
            if(Util.isValid(redirectArattaiURL) && Util.isArattai()){
                response.sendRedirect(redirectArattaiURL);
                return;
            }
            // Every key put in IndexMap becomes a value in the ACCOUNTS_INDEX screen template, so
            // renaming a key changes what the template receives.
            IndexMap.put("errorMessage",Util.getErrorQS());
            IndexMap.put("isMobile", Util.isMobileUserAgent(request));
            IndexMap.put("userLoginName", user.getLoginName());
            IndexMap.put("zuId", user.getZuid());
            IndexMap.put("userCountryCode", user.getCountry());
            IndexMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
            // The CSRF parameter name and the current cookie value are passed together, so the
            // page can send the token back under the expected name.
            IndexMap.put("csrfValue", SecurityUtil.getCSRFCookie(request));
            IndexMap.put("current_country",Util.getCountryCodeFromRequestUsingIP(request));
            IndexMap.put("support_email",Util.getSupportEmailId(user));
            IndexMap.put("gcount",0);
            // A request scheme of https, compared case-insensitively, asks for the https contacts
            // server URL. For ZUID 123 the result ends in "/file?fs=thumb&ID=123&nps=404".
            // Client-portal users may have this value replaced further down.
            IndexMap.put("photoID", IAMProxy.getContactsServerURL(request.getScheme().equalsIgnoreCase("https"))+"/file?fs=thumb&ID="+user.getZUID()+"&nps=404");
            // Each user value is encoded for the context where it will be used: HTML for displayed
            // text, JavaScript for script values.
            IndexMap.put("userFullName", IAMEncoder.encodeHTML(user.getFullName()));
            IndexMap.put("userPrimaryEmail_JS", IAMEncoder.encodeJavaScript(user.getPrimaryEmail()));
            // The contact email is used when it is non-null, and the display id otherwise. Either
            // value is HTML-encoded.
            IndexMap.put("userPrimaryEmail_HTML", IAMEncoder.encodeHTML(user.getContactEmail() != null ? user.getContactEmail() : user.getDisplayId()));
            IndexMap.put("reverseNameSupportCountries", AccountsConfiguration.LASTNAME_FIRST_BY_COUNTRY.getValue());
            // This flag is computed once and reused later in the non-client branch, where it also
            // gates showAppPasswords.
            boolean canShowTFAPage = AccountsUtil.isTFAConfigurationEnabled();
            IndexMap.put("canShowTFAPage", canShowTFAPage ); 
            // Each getConfiguration call here supplies a built-in fallback link, which is used
            // when the key is not configured.
            IndexMap.put("tfa_android_Link",AccountsConfiguration.getConfiguration("iam.tfaandroidlink","https://play.google.com/store/apps/details?id=APP_ID_PLACEHOLDER&utm_source=za_mfa_web&utm_medium=website&utm_campaign=oneauth"));
            IndexMap.put("tfa_ios_Link",AccountsConfiguration.getConfiguration("iam.tfaioslink","https://itunes.apple.com/app/apple-store/idAPP_ID_PLACEHOLDER?pt=PROVIDER_TOKEN_PLACEHOLDER&ct=za_mfa_web&mt=8"));
            IndexMap.put("fta_oneauth_link",AccountsConfiguration.getConfiguration("tfa.banner.one.auth.url", "https://go.example/za_mfa_web_zoa"));
            IndexMap.put("mfa_panel_oneauth_link",AccountsConfiguration.getConfiguration("mfa.panel.one.auth.url","https://link.example/ac_mfa_oawebsite"));
            IndexMap.put("how_to_sign_in_link",AccountsConfiguration.getConfiguration("how.to.sign.in.link","https://link.example/ac_mfa_oaworks"));
            // This is true only when the configured value is exactly "true", compared
            // case-sensitively. It defaults to "false".
            IndexMap.put("show_mobile_placeholder", "true".equals(AccountsConfiguration.getConfiguration("mobile.placeholder.enable","false")));
            IndexMap.put("isZohoDomain",Util.isZoho());
            IndexMap.put("passkeyURL",AccountsConfiguration.getConfiguration("passkey.howtoresolve.url","https://help.example/portal/en/kb/accounts/faqs-troubleshooting/troubleshooting/sign-in/articles/passkey-sign-in-failed-on-mac"));
            IndexMap.put("passkeyHelpDocURL",AccountsConfiguration.getConfiguration("passkey.helpdoc", "https://link.example/ac_setup_passkey"));
            IndexMap.put("passkeyDevicesURL",AccountsConfiguration.getConfiguration("passkey.device", "https://help.example/portal/en/kb/accounts/sign-in-za/articles/passkey#Passkey_Works_On"));
            IndexMap.put("passkeyLearnMoreURL",AccountsConfiguration.getConfiguration("passkey.learnmore", "https://help.example/portal/en/kb/accounts/sign-in-za/articles/passkey#How_to_set_up_passkey"));
            IndexMap.put("recoveryMandatoryHelpdoc",AccountsConfiguration.getConfiguration("recoverynumber.mandatory.helpdoc", "https://help.example/portal/en/kb/accounts/manage-your-account/articles/add-recovery-options#Troubleshooting"));
            IndexMap.put("isProfilePicExist", Util.USERAPI.isUserPhotoExist(user.getZUID()));
            IndexMap.put("changeProfilePicCheck", IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.CHANGE_PROFILE_PHOTO.getName()));
            // This flag selects the branch below. Client-portal users skip every role, data-centre
            // and privacy value set in the else branch.
            boolean isClientUser = IAMUtil.isClientUser();
            IndexMap.put("isClientPortalAccount", isClientUser);
            String zaid = null;
            String zaaid = null;
            if(isClientUser)
            {
                zaid = ClientPortalUtil.getCurrentZAID();
                zaaid = ClientPortalUtil.getCurrentZAAID(); 
                
                // The portal setting is read under the ZAAID when that id is valid, and under the
                // ZAID otherwise. The same choice is made again for the forgot-password lookup.
                String portalConfig = Util.clientPortalAPI.getClientPortalConfiguration(Util.isValid(zaaid)?zaaid:zaid, AccountsInternalConst.ClientPortalConfiguration.ENABLE_HOME_PAGE.getConfigName());
                
                // Without a portal setting, fall back to the service's home page setting
                if (!IAMUtil.isValid(portalConfig)) 
                {
                    // For the service named "AaaServer", serviceConfig stays null, so the check
                    // below always refuses those requests.
                    String serviceName = DataHandler.getInstance().getServiceName(request);
                    String serviceConfig = null;
                    if(!"AaaServer".equalsIgnoreCase(serviceName)){
                        serviceConfig = AppConfiguration.getConfiguration(serviceName,"is.cp.homepage.enabled","false");
                    }
                    // The comparison ignores case, and any value other than "true", including
                    // null, throws A103. The outer catch then turns that error into an
                    // IOException.
                    if (!"true".equalsIgnoreCase(serviceConfig)) 
                    {
                        throw new IAMException(IAMException.IAMErrorCode.A103);
                    }
                } else if (!"true".equalsIgnoreCase(portalConfig)) 
                {
                    throw new IAMException(IAMException.IAMErrorCode.A103);
                }
                IndexMap.put("isEmailBlocked", ClientPortalUtil.isEmailBlocked());
                IndexMap.put("isMobileBlocked", ClientPortalUtil.isMobileBlocked());
                IndexMap.put("clientUserPicPref", 4);

                String serverUrl = request.getRequestURL().toString().replace(request.getRequestURI().toString(),"");
                serverUrl = serverUrl.concat(request.getContextPath());

                Util.getCurrentIAMServerURL(request);
                String logoutUrl = serverUrl + "/accounts/logout?client_portal=true&zaid="+zaid+"&serviceurl="+serverUrl;
                // The logout URL is HTML-encoded as a whole before it goes into the template.
                IndexMap.put("LogoutURL", IAMEncoder.encodeHTML(logoutUrl));

                AccountsProto.Account.AccountConfiguration conf = Accounts.getAccountConfigurationURI(zaid, "show.homepage.header").GET();
                // The header is shown only when a configuration record exists and its value is
                // exactly "true". A missing record hides it.
                boolean showHeader = conf!=null && "true".equals(conf.getConfigValue());
                IndexMap.put("show_header", showHeader);

                String contactPhotoURL = ClientPortalUtil.getPhotoLoadURL(request,user);
                // The portal's photo URL replaces the default photoID only when it is valid.
                // Otherwise the contacts-server thumbnail stays.
                if(Util.isValid(contactPhotoURL))
                {
                    IndexMap.put("photoID", contactPhotoURL);
                }
                // Only an IAMException from this lookup is caught, and the page then renders
                // without forgotPasswordURL. Any other exception still goes to the outer catch.
                try
                {
                    String forgotPasswordURL = Util.clientPortalAPI.getRebrandAttributeValue(ClientPortalUtil.getCurrentOrgType(), Util.isValid(zaaid)?zaaid:zaid, "ForgotPasswordURL");
                    if(Util.isValid(forgotPasswordURL))
                    {
                        IndexMap.put("forgotPasswordURL",forgotPasswordURL);
                    }
                }
                catch(IAMException e)
                {
                    LOGGER.log(Level.WARNING, "Exception while fetching custom recovery url", e);
                }
                
            }
            else
            {
                // The role names are checked against the servlet container's roles for this
                // request.
                boolean isIAMAdmin = request.isUserInRole("IAMAdmininistrator");
                boolean isIAMUser = request.isUserInRole("IAMUser");
                boolean isIAMOperator = request.isUserInRole("IAMOperator");
                boolean isSupportAdmin = request.isUserInRole("SupportAdmin");
                boolean isIAMServiceAdmin = request.isUserInRole("IAMServiceAdmin");
                boolean isOAuthAdmin = request.isUserInRole("OAuthAdmin");
                boolean isDomainAdmin = request.isUserInRole("IAMDomainAdmin");
                boolean isIAMSupportAdmin = request.isUserInRole("IAMSupportAdmin");
                boolean isIAMCacheAdmin = request.isUserInRole("IAMCacheAdmin");
                boolean isIAMCacheViewer = request.isUserInRole("IAMCacheViewer");
                boolean isClearCacheOperator = request.isUserInRole("ClearCacheOpertor");
                boolean isIAMTemplateAdmin = request.isUserInRole("IAMTemplateAdmin");
                boolean isIAMSystemAdmin = request.isUserInRole("IAMSystemAdmin");
                boolean isSDAdmin = request.isUserInRole("SDAdmin");
                boolean isIAMRestViewer = request.isUserInRole("IAMRestViewer");
            
                // This check uses the user's ZAID, separately from isClientUser above. Its result
                // only gates showDeviceLogins.
                boolean isClientPortalAccount = ClientPortalUtil.isClientAccount(user.getZaid());

                boolean isAdmin = false;
                // Holding any single one of the listed roles makes isAdmin true and adds sac_url.
                // The template is not told which role matched.
                if (isIAMAdmin || isIAMUser || isIAMOperator || isSupportAdmin || isIAMServiceAdmin || isOAuthAdmin || isDomainAdmin || isIAMSupportAdmin || isIAMCacheAdmin || isClearCacheOperator || isIAMTemplateAdmin || isIAMSystemAdmin || isSDAdmin || isIAMCacheViewer || isIAMRestViewer) {
                    isAdmin = true;
                    IndexMap.put("sac_url", AccountsConfiguration.ACCOUNTS_SAC_URL.getValue() );
                }

                IndexMap.put("isAdmin",isAdmin);
                IndexMap.put("HidePhoneTab", AccountsConfiguration.getConfigurationTyped("hide.accounts.phone.tab",false));
                // App passwords are shown only when the configuration allows them (the default is
                // true) and the two-factor page is enabled.
                IndexMap.put("showAppPasswords",(boolean)AccountsConfiguration.getConfigurationTyped("show.app.password", true) && canShowTFAPage);
                IndexMap.put("show_geofencing", AccountsConfiguration.USER_GEO_LOCATION_VALIDATION_ENABLE.toBooleanValue());
                IndexMap.put("show_geo_location_auth_mode", AccountsConfiguration.SHOW_GEO_LOCATION_AUTH_MODE.toBooleanValue());
                IndexMap.put("Show_allowed_ips", AccountsConfiguration.USER_GEO_IP_VALIDATION_ENABLE.toBooleanValue());
                // This value is inverted: the old allowed-IP interface is shown only when
                // expiry-time IP validation is turned off.
                IndexMap.put("Show_old_allowed_ips_ui", !AccountsConfiguration.EXPIRY_TIME_IPTYPE_IPRESTRICTION_VALIDATION_ENABLE.toBooleanValue());
                // Device logins appear only for accounts that are not client-portal accounts, and
                // only when suspicious-activity tracking is enabled for the user's ZAID and ZUID.
                IndexMap.put("showDeviceLogins", !isClientPortalAccount && SigninUtil.isSuspiciousActivityTrackEnabled(user.getZaid(), String.valueOf(zuId)));
                // Three things must all hold: the linked accounts are not hidden by configuration,
                // the user is confirmed, and the allowed federated modes are non-null.
                IndexMap.put("showLinkedAccounts", !(boolean)AccountsConfiguration.getConfigurationTyped("hide.linked.accounts",false) && user.isConfirmed() && FSConsumerUtil.getAllowedFederatedModes(user) != null);
                IndexMap.put("showSubTabsNIC", AccountsConfiguration.getConfigurationTyped("show.notsupported.nic.subtabs",true));
                IndexMap.put("showSecurityNotifications", AccountsConfiguration.getConfigurationTyped("enable.security.notifications",false));
                IndexMap.put("showSamlPage", user.isOrgAdmin());
                IndexMap.put("is_org_user",user.isOrgUser());
                IndexMap.put("showGroupsPage",AccountsConfiguration.getConfigurationTyped("show.iam.personalgroups",true));

                // The logout URL is built for the "AaaServer" service, with the current request
                // URL passed in. The result is HTML-encoded.
                IndexMap.put("LogoutURL", IAMEncoder.encodeHTML(Util.getCurrentLogoutURL(request,"AaaServer",request.getRequestURL().toString())));
                // Multi-DC users are tagged either as origin or as cloned. Only a cloned user gets
                // the origin data centre's URL and name.
                if(user.isMultiDCUser()) {
                    IndexMap.put("is_multidc_user", true);
                    IndexMap.put("DC_name", DCLUtil.getLocation());
                    if(user.isMultiDCOriginUser()) {
                        IndexMap.put("curr_dc_type", UserMultiDCInfo.MultiDCType.ORIGIN_DC.getType());
                    } else {
                        IndexMap.put("curr_dc_type", UserMultiDCInfo.MultiDCType.CLONED_DC.getType());
                        SystemResourceProto.DCLocation originDcLocation = DCLUtil.getDCLocation(user.getOriginDC());
                        IndexMap.put("origin_dc_url", DCLUtil.getServerUrl(originDcLocation));
                        // If the origin location cannot be found, origin_dc_name is set to null
                        // instead of failing.
                        IndexMap.put("origin_dc_name", originDcLocation != null ? originDcLocation.getDescription() : null);
                    }
                }
                boolean showUserCurrentDC = (boolean)AccountsConfiguration.getConfigurationTyped("show.user.current.dc",false);
                // The present location is looked up when the configuration flag is on or the user
                // is multi-DC. DC_location is set only when that location is non-null.
                if(showUserCurrentDC || user.isMultiDCUser()) {
                    SystemResourceProto.DCLocation presentLocation = DCLUtil.getPresentLocation();
                    if(presentLocation != null) {
                        IndexMap.put("DC_location", presentLocation.getDescription());
                    }
                }
                IndexMap.put("showUserCurrentDC",showUserCurrentDC);

                IndexMap.put("reloginUrlPath",com.zoho.accounts.internal.util.Util.getReauthUrlPath());
                // The conditional operator binds last, so the whole conjunction picks 1 or 0, and
                // the template gets an integer rather than a boolean. For example, an enabled
                // setting on an on-premise install gives 0.
                IndexMap.put("showCertificatePage",(boolean)AccountsConfiguration.getConfigurationTyped("show.privacy.certificate.page",true) && !Util.isOnPremise() ? 1 :0);
                // This follows the same 1 or 0 pattern. The page also needs the org policy to
                // allow the current user.
                IndexMap.put("showPrivacyPage",(boolean)AccountsConfiguration.getConfigurationTyped("show.accounts.privacy.page",true) && IAMUtil.isCurrentUserAllowed(OrgPolicy.Policy.RESTRICT_PRIVACY_TAB.getName()) && !Util.isOnPremise() ? 1 : 0);
                IndexMap.put("hideHelpLinks","true".equals(AccountsConfiguration.getConfiguration("hide.helplink","false")));
                IndexMap.put("userGuideLink",AccountsConfiguration.IAM_USERGUIDELINK.getValue());
                IndexMap.put("developerGuideLink",AccountsConfiguration.IAM_DEVELOPERGUIDELINK.getValue());
                IndexMap.put("faqsLink",AccountsConfiguration.IAM_FAQSLINK.getValue());
                IndexMap.put("contactUSLink",AccountsConfiguration.getConfiguration("iam.contactus", "https://link.example/ac_contactus"));
                IndexMap.put("bestPracticesLink",AccountsConfiguration.getConfiguration("iam.bestpractices", "https://link.example/ac_bestpractices"));
                IndexMap.put("hdslink",AccountsConfiguration.getConfiguration("iam.hdslink","https://www.site.example/creator/terms.html"));
                // IAMUtil.getLong converts the user's ZOID so the org policy can be fetched.
                OrgPolicy policy = Util.ORGAPI.getOrgPolicy(IAMUtil.getLong(user.getZoid()));
                // A missing policy counts as unrestricted. When the app launcher is restricted,
                // the ztopbarProductLink key is left out of the map entirely.
                if(policy == null || !policy.isAppLauncherRestricted())
                {
                    IndexMap.put("ztopbarProductLink",AccountsConfiguration.getConfiguration("ztopbar.product.list",""));
                }
            }
            // The values from here on are added for both kinds of user.
            IndexMap.put("show_thirdparty_access",Util.isNIC());
            // This value, and allowSignupViaGrpInv below, reach the template as configuration
            // strings, not booleans.
            IndexMap.put("canShowResetIP",AccountsConfiguration.getConfiguration("enable.reset.ip.recovery","true"));
            IndexMap.put("totp_size",AccountsConfiguration.TFA_TOTP_CODE_SIZE.getValue());
            // showPFAMode(user) is called only when the routing-policy flow is enabled. Otherwise
            // the value is false.
            IndexMap.put("showPFAMode",AuthFactorUtil.isRoutingPolicyFlowEnabled() ? AuthFactorUtil.showPFAMode(user):false);
            IndexMap.put("allowSignupViaGrpInv", AccountsConfiguration.getConfiguration("allow.signup.through.group.invitaion", "true"));
            // Rendering comes last, so every value is already in the map before the template
            // writes to the response.
            TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.ACCOUNTS_INDEX,IndexMap,response.getWriter());
        }
        catch(Exception e)
        {
            // Every failure is logged at WARNING with its cause, including the A103 refusals and
            // null-user errors. Callers then see only an IOException.
            LOGGER.log(Level.WARNING, "Exception while rendering Account's Index webpage", e);
            throw new IOException(e);
        }
    }
}
