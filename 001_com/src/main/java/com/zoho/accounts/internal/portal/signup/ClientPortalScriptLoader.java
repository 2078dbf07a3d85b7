/*
 * Builds the data model for a client portal's signup script and renders it as the SIGNUP_STATIC
 * template into the HTTP response. The single method reads the portal identifiers from the current
 * context and checks them first. It then collects, into one map, country dialing data, a default
 * country, the signup mode's field flags, password policy rules, localized messages and resolved
 * script URLs. Request parameters (servicename, load_country, mode, serviceurl) shape parts of
 * that map. Any exception is logged and rethrown to the caller.
 */
package com.zoho.accounts.internal.portal.signup;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.actions.unauth.JCaptcha;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.internal.util.SignupUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.accounts.servlet.SignupAction;
import com.zoho.accounts.templateengine.TemplateLoader;
import com.zoho.accounts.templateengine.util.TemplateUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientPortalScriptLoader {

    private static final Logger LOGGER = Logger.getLogger(ClientPortalScriptLoader.class.getName());

    /**
     * The result is written straight to the response, so nothing is returned. An explicit mode
     * that the portal's allowed-mode pattern rejects ends the request with an exception before
     * anything is rendered.
     */
    public static void loadSignupScript(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String zaid = ClientPortalUtil.getCurrentZAID();
        String zaaid = ClientPortalUtil.getCurrentZAAID();
        try {
            // Runs before any other work. If it throws, the outer catch logs and rethrows, so no
            // template output is produced.
            ClientPortalUtil.validateSignupRequest(zaid, zaaid);
            String serviceName = request.getParameter("servicename");
            Service service = Util.SERVICEAPI.getService(serviceName);
            // Unknown service names are dropped
            if (service == null && Util.isValid(serviceName)) {
                // In that case the later AppConfiguration lookups and the back-to URL computation
                // receive null instead of the unknown name.
                serviceName = null;
            }
            Map<String, Object> map = new HashMap<>();
            List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();
            JSONArray country_List = new JSONArray();
            // A failure while building country entries is logged and swallowed, so the page still
            // renders. Entries added before the failure stay in the array.
            try {
                if (countryList != null) {
                    for (SystemResourceProto.ISDCode country : countryList) {
                        country_List
                                .put(new JSONObject().put("DISPLAY_NAME", country.getCountryName()).put("ISO2_CODE", country.getCountryCode())
                                        .put("DIALING_CODE", country.getDialingCode()).put("NEWSLETTER_MODE", country.getNewsletterSubscriptionMode()));
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception while generating country code details ", e);
            }
            // The key is left out entirely when the ISD list is null, empty, or failed on its
            // first entry, rather than being sent as an empty array.
            if (country_List.length() > 0) {
                map.put("country_code_details", country_List);
            }
            // Precedence is IP lookup, then the request locale's country, then the configured
            // default. For example, with no IP info and a locale of en_gb, the value becomes "GB".
            String countryCode = Util.getDefaultCountry();
            IPInfo ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
            if (ipInfo != null) {
                countryCode = ipInfo.getCountryCode();
            } else if (request.getLocale() != null && Util.isValid(request.getLocale().getCountry())) {
                countryCode = request.getLocale().getCountry().toUpperCase();
            }
            // Sends every subscription-mode constant name with its type value, so the client can
            // read each country's NEWSLETTER_MODE.
            JSONObject newsletterSubscriptionMode = new JSONObject();
            AccountsInternalConst.NewsLetterSubscriptionMode[] nlsm = AccountsInternalConst.NewsLetterSubscriptionMode.values();
            for (AccountsInternalConst.NewsLetterSubscriptionMode n : nlsm) {
                newsletterSubscriptionMode.put(n.name(), n.getType());
            }
            map.put("load_country", request.getParameter("load_country"));
            map.put("newsletter_subscription_mode", newsletterSubscriptionMode);
            map.put("default_country_code", countryCode);
            map.put("country_state_details", new JSONObject());
            map.put("tempToken", SignupUtil.generateTokenDigestForAudit());
            map.put("default_country_code", countryCode);
            JSONObject signUpConfig = new JSONObject();
            AppConfiguration ac = AppConfiguration.getInstance(serviceName);
            // A captcha digest is only generated when the app configuration requires captcha for
            // signup.
            boolean isCaptchaRequired = DataHandler.getInstance().isCaptchaRequiredForSignup(ac);
            signUpConfig.put("captcha_required", isCaptchaRequired);
            if (isCaptchaRequired) {
                signUpConfig.put("captchaDigest", JCaptcha.getCaptchaDigest());
            }
            // A missing or unrecognized mode falls back to the default mode, and that default is
            // not checked against the portal's allowed modes.
            AccountsInternalConst.SignupMode sm = AccountsInternalConst.SignupMode.getEnum(request.getParameter("mode"));
            if (sm == null) {
                sm = DataHandler.getInstance().getDefaultSignupMode();
            } else {
                // check if allowed
                String smallowedConf = Util.clientPortalAPI.getClientPortalConfiguration(zaid, "signup.allowed.modes");
                if (smallowedConf != null) {
                    // The pattern is compiled per request from portal configuration and must match
                    // the whole mode string, because matches() is used rather than find(). A
                    // pattern like "a|b" accepts mode "a" but not "ab". An invalid pattern throws
                    // and is rethrown through the outer catch.
                    Pattern p = Pattern.compile(smallowedConf);
                    Matcher m = p.matcher(sm.getMode());
                    if (!m.matches()) {
                        throw new Exception("Signup Mode Not Allowed");
                    }
                }
            }
            signUpConfig.put("email_required", sm.isEmailRequired);
            signUpConfig.put("password_required", sm.isPasswordRequired);
            signUpConfig.put("mobile_required", sm.isMobileRequired);
            signUpConfig.put("username_required", sm.isUserNameResquired);
            signUpConfig.put("rmobile_required", sm.isRecoveryRequired);
            // When both email and mobile are required, the client gets one combined flag and both
            // separate flags are cleared. The form can then accept either value in a single field.
            if (sm.isEmailRequired && sm.isMobileRequired) {
                signUpConfig.put("emailormobile_required", true);
                signUpConfig.put("mobile_required", false);
                signUpConfig.put("email_required", false);
            }
            // Boolean.parseBoolean yields false for a missing or non-"true" value, so the
            // newsletter option is off unless explicitly configured.
            boolean isNewsletterRequired = Boolean.parseBoolean(AppConfiguration.getInstance(serviceName).getValue(AppConfiguration.Config.SIGNUP_NEWSLETTER_REQUIRED));
            signUpConfig.put("newsletter_required", isNewsletterRequired);
            // The limits come from the portal's numeric id. minLen and maxLen are also used for
            // the i18n messages further down, even when the mode needs no password.
            long ZOID = IAMUtil.getLong(zaid);
            int minLen = Util.getUserPasswordDefaultMinLength(ZOID);
            int maxLen = Util.getUserPasswordDefaultMaxLength(ZOID);
            String configPrefix = DataHandler.getInstance().getConfigPrefix();
            if (sm.isPasswordRequired) {
                signUpConfig.put("minpwdlen", minLen);
                // The policy array is only emitted when the mode requires a password and this flag
                // is "true", which is the default. Each entry pairs an error code with a localized
                // message and the threshold the client checks. The defaults are 1 special
                // character, 1 digit and an ignore length of 12, shared by PP107, PP108, PP109 and
                // PP113.
                if ("true".equals(AccountsConfiguration.getConfiguration(configPrefix + "password.info.error.codes", "true"))) {
                    JSONArray passwordInfo = new JSONArray();
                    int minSplChar = IAMUtil.getInt(AccountsConfiguration.getConfiguration(configPrefix + "min.password.special.character", "1"));
                    int minIgnrChar = IAMUtil.getInt(AccountsConfiguration.getConfiguration(configPrefix + "min.password.length.ignore.check", "12"));
                    int minNumChar = IAMUtil.getInt(AccountsConfiguration.getConfiguration(configPrefix + "min.password.numeric.character", "1"));
                    boolean mixCaseEnabled = Boolean.parseBoolean(AccountsConfiguration.getConfiguration(configPrefix + "enable.password.mixedcase.check", "true"));
                    boolean contCharCheckEnabled = Boolean.parseBoolean(AccountsConfiguration.getConfiguration(configPrefix + "enable.password.continous.character.check", "true"));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP101).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LEN", minLen)).put("minLength", minLen));

                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP104).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.LOGIN.NAME")));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP106).put("message", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", maxLen)).put("maxLength", maxLen));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP107).put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINSPECIALCHAR", minSplChar)).put("minSplChar", minSplChar).put("ignoreLength", minIgnrChar));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP108).put("message", I18NUtil.getMessage("IAM.PASSWORD.POLICY.MINNUMERICCHAR", minNumChar)).put("minNUmChar", minNumChar).put("ignoreLength", minIgnrChar));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP109).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.MIXED.CASE")).put("ignoreLength", minIgnrChar).put("isEnabled", mixCaseEnabled));
                    passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP113).put("message", I18NUtil.getMessage("IAM.ERROR.PASS.CONTINUOUS")).put("ignoreLength", minIgnrChar).put("isEnabled", contCharCheckEnabled));
                    // The general policy message PP100 is appended last, and only when this flag
                    // is explicitly "true", since it defaults to "false".
                    if("true".equals(AccountsConfiguration.getConfiguration(configPrefix + "password.info.common.error.message", "false"))) {
                        passwordInfo.put(new org.json.JSONObject().put("ErrorCode", IAMException.IAMErrorCode.PP100).put("message",I18NUtil.getMessage("IAM.ERROR.PASSWORD.POLICY.MESSAGE", minLen)));
                    }
                    map.put("zaPasswordPolicy", passwordInfo);
                }
            }
            // The return URL is derived from the possibly-nulled service name together with the
            // serviceurl request parameter.
            String redirectAppUrl = Util.getBackToURL(serviceName, request.getParameter("serviceurl"));
            signUpConfig.put("csrfParamName", SecurityUtil.getCSRFParamName(request));
            signUpConfig.put("service_url", redirectAppUrl);
            signUpConfig.put("service_name", serviceName);
            signUpConfig.put("client_portal", DataHandler.getInstance().isClientPortal());
            // Only the exact string "true" enables this; any other configured value gives false.
            map.put("enableSignupStaticDomainFunction", "true".equals(AccountsConfiguration.getConfiguration("enable.iam.customesignup.staticdomain.replace.function", "false")));
            map.put("isCDNEnabled", Util.isCDNEnabled());
            map.put("isDataCenterChangeNeeded", 0);
            map.put("uri_prefix", DataHandler.getInstance().getRequestUriPrefix());
            map.put("captcha_prefix", "/accounts/p");
            TemplateUtil.updateParameters(request, signUpConfig, SignupAction.SIGNUP_SCRIPT_PARAMS);
            map.put("signUpConfig", signUpConfig);

            // Messages without arguments are fetched in one batch. Messages that need formatted
            // values are added afterwards.
            Map<String, String> i18nMap = I18NUtil.getMessages("IAM.NEW.SIGNUP.TITLE", "IAM.ERROR.LASTNAME.MANDATORY", "IAM.ERROR.EMAIL.INVALID",
                    "IAM.ERROR.ENTER.LOGINPASS", "IAM.ERROR.WORD.IMAGE", "IAM.ERROR.INVALID_IMAGE_TEXT", "IAM.ERROR.GENERAL", "IAM.SIGNUP.ACCOUNT.PROGRESS",
                    "IAM.ERROR.VALID.VALUE", "IAM.REGISTER.ACCOUNT.CONFIRMATION", "IAM.SIGNUP.CONFIRMATION.VERIFY.EMAIL",
                    "IAM.SIGNUP.CONFIRMATION.RIGHT.TO.DEACTIVATE.NEW", "IAM.BUTTON.CONTINUE.SIGNIN", "IAM.ERROR.SIGNUP.NOT.ALLOWED", "IAM.DOMAIN.CHECK_MESSAGE",
                    "IAM.EMAIL.DOMAIN.SUGGESTION.FULL", "IAM.ERROR.IDP.VALID.DOMAIN", "IAM.SIGNIN.IDP.GAPPS.DOMAIN", "IAM.PASSWORD",
                    "IAM.ERROR.USERNAME.NOOF.CHARS", "IAM.ERROR.EMAIL.OR.MOBILE.INVALID", "IAM.ERROR.INVALID_PHONE", "IAM.MOBILE.ENTER.INVALID.MOBILE",
                    "IAM.MOBILE.COUNTRYCODE.NOTE", "IAM.MOBILE.COUNTRYCODE.EXAMPLE", "IAM.PHONE.ENTER.VALID.MOBILE", "IAM.INVALID.FIRSTNAME", "IAM.ERROR.TERMS.POLICY",
                    "IAM.SIGNUP.AGREE.TERMS.OF.SERVICE", "IAM.ERROR.VALID.OTP", "IAM.SIGNIN.SUCCESS.OTP.SENT",
                    "IAM.NEW.SIGNUP.EMAIL.VERIFY.DESC", "IAM.NEW.SIGNUP.FIRSTNAME.VERIFY.SPL.CHARACTER", "IAM.NEW.SIGNUP.LASTNAME.VERIFY.SPL.CHARACTER",
                    "IAM.NEW.SIGNUP.FIRSTNAME.VALID", "IAM.NEW.SIGNUP.LASTNAME.VALID", "IAM.TFA.RESEND.OTP.COUNTDOWN", "IAM.NEW.SIGNIN.RESEND.OTP",
                    "IAM.ERROR.USERNAME.ATLEAST.ONEALPHA", "IAM.ERROR.USERNAME.STARTSWITH", "IAM.ERROR.WRONG.CONFIRMPASS", "IAM.ERROR.USERNAME.MANDATORY",
                    "IAM.MOBILE.OTP.REMAINING.COUNT", "IAM.MOBILE.OTP.MAX.COUNT.REACHED", "IAM.CLIENT.SIGNUP.ADMIN.TITLE",
                    "IAM.CLIENT.SIGNUP.ADMIN.DOMAIN", "IAM.CLIENT.SIGNUP.ADMIN.CONTACT.MAIL");

            i18nMap.put("IAM.ERROR.EMAIL.SPECIAL.CHARACTER", I18NUtil.getMessage("IAM.ERROR.EMAIL.SPECIAL.CHARACTER"));
            // These use the same minLen and maxLen as the password policy, so message text and
            // thresholds stay consistent.
            i18nMap.put("IAM.ERROR.PASS.LEN", I18NUtil.getMessage("IAM.ERROR.PASS.LEN", minLen));
            i18nMap.put("IAM.ERROR.PASSWORD.MAXLEN", I18NUtil.getMessage("IAM.ERROR.PASSWORD.MAXLEN", maxLen));
            i18nMap.put("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP", I18NUtil.getMessage("IAM.SIGNUP.CONFIRMATION.EMAIL.TIP", AccountsConfiguration.ADMIN_EMAIL_ID.getValue().toString(), AccountsConfiguration.ADMIN_EMAIL_ID.getValue().toString().split("@")[1]));
            // This replaces the unformatted batch entry with one filled with the username length
            // limits, defaulting to "6" and "30".
            i18nMap.put("IAM.ERROR.USERNAME.NOOF.CHARS", I18NUtil.getMessage("IAM.ERROR.USERNAME.NOOF.CHARS", AccountsConfiguration.getConfiguration(configPrefix + "min.username.length", "6"), AccountsConfiguration.getConfiguration(configPrefix + "max.username.length", "30")));

            // The messages reach the template as a JSON string rather than as a map.
            map.put("i18nArray", new JSONObject(i18nMap).toString());
            // Only the "config" part of the hash built for the SIGNUPNEW screen's CSS files is
            // passed on as zaConstants.
            map.put("zaConstants", TemplateLoader.getZAHash(request, com.zoho.accounts.internal.util.Util.getCSSFiles(AccountsConstants.Screen.SIGNUPNEW.getScreenName()), true).get("config"));
            // The screen's script list is comma-separated. Each entry is prefixed with
            // "/accounts", resolved to its static path, and rejoined with commas.
            String[] jsUrlArray = com.zoho.accounts.internal.util.Util.getJSFiles(AccountsConstants.Screen.CLIENTSIGNUP.getScreenName()).split(",");
            StringBuilder jsURLS = new StringBuilder();
            for (String s : jsUrlArray) {
                jsURLS.append(StaticContentLoader.getStaticFilePath("/accounts" + s)).append(",");
            }
            // split always returns at least one element, so the loop appends at least once and
            // there is always a trailing comma to remove. For example, "/a.js,/b.js" becomes
            // "p1,p2".
            jsURLS = jsURLS.deleteCharAt(jsURLS.length() - 1);
            map.put("jsURLs", jsURLS.toString());
            // Renders the SIGNUP_STATIC template with the assembled map directly to the response
            // writer.
            TemplateLoader.loadScreenContent(request, AccountsInternalConst.ScreenFileTemplate.SIGNUP_STATIC, map, response.getWriter());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception in loading portal signup script", e);
            // The same exception is rethrown after logging, so callers still handle the failure.
            throw e;
        }
    }
}
