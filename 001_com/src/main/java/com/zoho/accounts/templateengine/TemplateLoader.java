/*
 * Renders FreeMarker templates for sign-in screens, mails, app pages and ad-hoc strings, and
 * builds the data model each template sees. Screen rendering first tries a per-account template
 * loader for client portals and otherwise loads a file template from the server's system screen
 * directory. It then fills a root map with rebrand attributes, directive models, the "za"
 * configuration hash, the caller's tags, partner flags and password length limits. Rebrand
 * attributes come from up to three account records, and an earlier source wins when keys clash.
 * Template processing errors surface to callers as IOException through doProcessAndWrite.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the logger is its only shared state.
 */
public class TemplateLoader {
    private static final Logger LOGGER = Logger.getLogger(TemplateLoader.class.getName());

    public static final String CLIENT_SUFIX = "_client";
    /**
     * Suffix appended to the screen name when the file-based screen template is resolved.
     */
    public static final String SCREEN_TEMPLATE = ".tpl";

    /**
     * Calls the full overload with a null zaid and no client portal, so only the file template is
     * used and ZOID ends up -1 because parsing null fails.
     */
    public static void loadScreenContent(HttpServletRequest request, String appName, String screenName, Map<String, Object> tagMap, Writer writer) throws Exception {
        loadScreenContent(request, null, appName, screenName, tagMap, writer, false);
    }

    /**
     * Renders screenName into writer. A client-portal template is preferred when available;
     * otherwise the file template is used, and the same model-building steps follow in both cases.
     */
    public static void loadScreenContent(HttpServletRequest request, String zaid, String appName, String screenName, Map<String, Object> tagMap, Writer writer, boolean isClientPortal) throws Exception {
        String language = request.getParameter("service_language");
        Locale locale = I18NUtil.getLocale();
        // The service_language parameter overrides the default locale only when it is present.
        if (language != null) {
            locale = I18NUtil.getLocale(request.getParameter("service_language"));
        }
        String zaaid = request.getParameter("zaaid");
        Map<String, Object> rootMap = new HashMap<>();
        Template template = null;
        AccountsProto.Account.AppAccount.Template screenTemplate = null;
        // Each call builds a fresh Configuration around a ScreenTemplateLoader keyed by zaid,
        // appName and zaaid. Localized lookup is off, so the screen name is looked up exactly as
        // given. Any failure is logged and leaves template null, which triggers the file fallback
        // below.
        if (isClientPortal) {
            try {
                ScreenTemplateLoader stl = new ScreenTemplateLoader(zaid, appName, zaaid);
                Configuration config = new Configuration();
                config.setTemplateExceptionHandler(new TemplateExceptionHandler());
                config.setLocalizedLookup(false);
                config.setTemplateLoader(stl);
                config.setLocale(locale);
                template = config.getTemplate(screenName);
                // screenTemplate drives the rebrand lookup and the i18n directive, and it stays
                // null whenever the file loader supplies the template.
                screenTemplate = stl.getScreenTemplate(screenName);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during loading template ", e);

            }
        }
        // The path is built from the server home, conf, Accounts, data, system, screen and the
        // screen name, followed by the .tpl suffix, and is loaded with the chosen locale.
        if (template == null) {
            template = FileTemplateLoader.getTPLConfiguration().getTemplate(Util.getAsSystemFilePath(false, Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", screenName) + SCREEN_TEMPLATE, locale);
        }
        // Order matters here. Rebrand and directive entries go in first, then za, then tagMap,
        // which may replace any of those keys. partner, SCL, Encoder and userPassword are added
        // last and overwrite caller tags with the same names.
        rootMap = getTemplateMap(zaid, appName, zaaid, screenTemplate, null);
        rootMap.put("za", getZAHash(request, screenName, false));
        if (tagMap != null) {
            rootMap.putAll(tagMap);
        }
        rootMap.put("partner", getPartnerMap());
        rootMap.put("SCL", new StaticContentLoader());
        rootMap.put("Encoder", IAMEncoder.encoder());
        // A null or non-numeric zaid, for example "abc", gives -1, and that value is passed to the
        // password length lookups.
        long ZOID = -1;
        try {
            ZOID = Long.parseLong(zaid);
        } catch (Exception ex) {
            ZOID = -1;
        }

        // Templates read these limits as userPassword.minlen and userPassword.maxlen.
        HashMap<String, Integer> passLenMap = new HashMap<>();

        passLenMap.put("minlen", com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(ZOID));
        passLenMap.put("maxlen", com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(ZOID));
        rootMap.put("userPassword", passLenMap);
        doProcessAndWrite(template, rootMap, writer);

    }

    /**
     * tagMap must be non-null because SCL is put into it before rendering is handed to
     * DataHandler.
     */
    public static void loadScreenContent(HttpServletRequest request, AccountsInternalConst.ScreenFileTemplate templateScreen, Map<String, Object> tagMap, Writer writer) throws IOException {
        tagMap.put("SCL", new StaticContentLoader());
        DataHandler.getInstance().loadScreenContent(request, templateScreen, tagMap, writer);
    }

    /**
     * Uses the given template, or loads one by the mail type's template path and locale. Returns
     * the writer's whole contents, including any text already in it. On any failure it logs and
     * returns null, so callers must check for null.
     */
    public static String loadMailContent(Template freeMarkerTemplate, SendMail.MailType type, String templateName, Map<String, Object> rootMap, StringWriter writer, Locale locale) {
        try {
            if (freeMarkerTemplate == null) {
                freeMarkerTemplate = FileTemplateLoader.getTPLConfiguration().getTemplate(type.getTemplatePath(templateName), locale);
            }
            freeMarkerTemplate.process(rootMap, writer);
            return writer.toString();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during loading template ", e);
        }
        return null;
    }

    /**
     * The template comes from the per-app configuration with the default locale, and the model is
     * tagMap with i18n and image added.
     */
    public static void loadAppTemplate(String appName, String screenName, Map<String, Object> tagMap, Writer writer) throws IOException {
        Configuration config = AppTemplateLoader.getTPLConfiguration(appName);
        Template template = config.getTemplate(screenName, I18NUtil.getLocale());
        doProcessAndWrite(template, getAppTemplateMap(appName, screenName, tagMap), writer);
    }

    /**
     * Flags that describe the partner deployment. The first flag compares the partner.name
     * setting, which defaults to zoho, against a fixed name while ignoring case.
     */
    private static HashMap<String, Object> getPartnerMap() {
        HashMap<String, Object> partnerMap = new HashMap<>(4);
        partnerMap.put("isfujixerox", "fujixerox".equalsIgnoreCase(AccountsConfiguration.getConfiguration("partner.name", "zoho")));
        partnerMap.put("isPartnerHideHeader", com.adventnet.iam.internal.Util.isHidePartnerHeader());
        partnerMap.put("isPartnerLogoExist", com.adventnet.iam.internal.Util.isPartnerLogoExists());
        partnerMap.put("partnerId", com.adventnet.iam.internal.Util.getCurrentPartnerId());
        partnerMap.put("is_zoho", com.adventnet.iam.internal.Util.isZoho());
        return partnerMap;
    }

    /**
     * Builds the hash exposed as "za": two context paths plus a config JSON of URLs, CSRF names,
     * the cookie domain and flags. For example, a context path of "/iam" gives contextpath
     * "/iam/accounts".
     */
    public static SimpleHash getZAHash(HttpServletRequest request, String templateName, boolean absoluteURL) {
        SimpleHash zaHash = new SimpleHash();
        String contextPath = request.getContextPath() + "/" + "Accounts".toLowerCase();
        zaHash.put("contextpath", contextPath);

        zaHash.put("iam_contextpath", request.getContextPath());
        Map<String, Object> configMap = new HashMap<>();
        configMap.put("contextpath", contextPath);

        configMap.put("accountsServer", Util.getServerURL(request, true, false));

        configMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
        configMap.put("csrfCookie", SecurityUtil.getCSRFCookieName(request));
        // When the setting is absent, the default is the four-character string "null", not a JSON
        // null.
        configMap.put("accountsCookieDomain", AccountsConfiguration.getConfiguration("iam.cookie.domain", "null"));

        // dcc is true when the request passes dcc=true, or when enable.dcc.check is set to
        // anything other than "true". Because that setting defaults to "true", normally only the
        // parameter turns dcc on.
        if ("true".equals(request.getParameter("dcc")) || !"true".equals(AccountsConfiguration.getConfiguration("enable.dcc.check", "true"))) {
            configMap.put("dcc", true);
        } else {
            configMap.put("dcc", false);
        }

        // setSameSite is false for user agents that are flagged as incompatible with SameSite
        // cookies.
        configMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));
        String accountsStaticURL = contextPath;

        // The js, css and img URLs share one base: the relative contextPath by default, or the
        // server URL followed by "/accounts" when absoluteURL is set.
        if (absoluteURL) {
            accountsStaticURL = Util.getServerURL(request, false) + "/" + "Accounts".toLowerCase();
        }
        configMap.put("js_url", accountsStaticURL);
        configMap.put("css_url", accountsStaticURL);
        configMap.put("img_url", accountsStaticURL);
        // Script and style contents are looked up by templateName, so different screens can get
        // different inline assets.
        configMap.put("js_content", Util.getJsContents(templateName));
        configMap.put("css_content", Util.getCssContents(templateName));
        // The IAM asset URLs below always stay relative to the raw context path and ignore
        // absoluteURL.
        String cPath = request.getContextPath();
        String cssurl = cPath + "/styles";
        configMap.put("iam_css_url", cssurl);
        String imgurl = cPath + "/images";
        configMap.put("iam_img_url", imgurl);
        String jsurl_st = cPath + "/static";
        configMap.put("iam_js_url_static", jsurl_st);
        String cssurl_st = cPath + "/static";

        configMap.put("iam_css_url_static", cssurl_st);
        String imgurl_st = cPath + "/static";
        configMap.put("iam_img_url_static", imgurl_st);

        configMap.put("copyright_year", com.adventnet.iam.internal.Util.getCopyRightYear());

        configMap.put("v2_iam_tpkg_url", cPath + "/v2/components/tp_pkg");
        configMap.put("v2_iam_css_url", cPath + "/v2/components/css");
        configMap.put("v2_iam_img_url", cPath + "/v2/components/images");

        // config is stored as a JSONObject rather than as a map.
        zaHash.put("config", new JSONObject(configMap));
        return zaHash;
    }

    /**
     * An invalid language falls back to the default language before it is turned into a locale.
     */
    public static String loadString(String tplName, String content, String language, Map<String, Object> map) throws IOException {
        language = Util.isValid(language) ? language : Util.getDefaultLanguage();
        return loadString(tplName, content, I18NUtil.getLocale(language), map);
    }

    /**
     * Compiles content as a one-off template named tplName in its own Configuration, so nothing is
     * shared between calls. The installed handler logs template errors instead of throwing them,
     * and the rendered text is returned.
     */
    public static String loadString(String tplName, String content, Locale locale, Map<String, Object> map) throws IOException {
        StringTemplateLoader stl = new StringTemplateLoader();
        stl.putTemplate(tplName, content);
        Configuration config = new Configuration();
        config.setTemplateExceptionHandler(new TemplateExceptionHandler());
        config.setLocalizedLookup(false);
        config.setTemplateLoader(stl);
        config.setLocale(locale);
        Template stringTpl = config.getTemplate(tplName);
        StringWriter stringWriter = new StringWriter();
        doProcessAndWrite(stringTpl, map, stringWriter);
        return stringWriter.toString();
    }

    /**
     * Mirrors getTemplateMap, except that i18n is backed by the app's AppI18NDirectiveModel rather
     * than the screen template's model.
     */
    public static Map<String, Object> getClientPortalTemplateMap(String zaid, String zaaid, String appName, AccountsProto.Account.AppAccount.Template template) {
        Map<String, Object> rootMap = new HashMap<>();
        Map<String, Map<String, String>> rebrandAttrs = getRebrandAttrs(zaid, appName, zaaid, template);
        Map<String, String> encodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("encodedRebrand") : null;
        Map<String, String> nonEncodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("nonEncodedRebrand") : null;
        // Empty rebrand maps are left out, so templates see no rebrand key at all when there are
        // no attributes.
        if (encodedRebrand != null && encodedRebrand.size() > 0) {
            rootMap.put("rebrand", encodedRebrand);
        }
        if (nonEncodedRebrand != null && nonEncodedRebrand.size() > 0) {
            rootMap.put("nonEncodedRebrand", nonEncodedRebrand);
        }
        RebrandDirectiveModel rdm = new RebrandDirectiveModel(template);
        rootMap.put("rl10n", rdm);
        rootMap.put("i18n", new AppI18NDirectiveModel(appName));
        ImageDirectiveModel idm = new ImageDirectiveModel();
        rootMap.put("image", idm);
        return rootMap;
    }

    /**
     * partnerAccount is passed only to the i18n directive, and screenTemplate feeds the rebrand
     * lookup, the i18n directive and the rl10n directive.
     */
    public static Map<String, Object> getTemplateMap(String zaid, String appName, String zaaid, AccountsProto.Account.AppAccount.Template screenTemplate, PartnerAccount partnerAccount) throws JSONException {
        Map<String, Object> rootMap = new HashMap<>();
        Map<String, Map<String, String>> rebrandAttrs = getRebrandAttrs(zaid, appName, zaaid, screenTemplate);
        Map<String, String> encodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("encodedRebrand") : null;
        Map<String, String> nonEncodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("nonEncodedRebrand") : null;
        if (encodedRebrand != null && encodedRebrand.size() > 0) {
            rootMap.put("rebrand", encodedRebrand);
        }
        if (nonEncodedRebrand != null && nonEncodedRebrand.size() > 0) {
            rootMap.put("nonEncodedRebrand", nonEncodedRebrand);
        }
        rootMap.put("i18n", new I18NDirectiveModel(screenTemplate, partnerAccount));
        RebrandDirectiveModel rdm = new RebrandDirectiveModel(screenTemplate);
        rootMap.put("rl10n", rdm);
        ImageDirectiveModel idm = new ImageDirectiveModel();
        rootMap.put("image", idm);
        return rootMap;
    }

    /**
     * Mutates and returns the caller's map, creating one if it is null. Any existing i18n or image
     * entries are replaced.
     */
    public static Map<String, Object> getAppTemplateMap(String appName, String screenName, Map<String, Object> tagMap) {
        if (tagMap == null) {
            tagMap = new HashMap<>();
        }
        tagMap.put("i18n", new AppI18NDirectiveModel(appName));
        ImageDirectiveModel idm = new ImageDirectiveModel();
        tagMap.put("image", idm);
        return tagMap;
    }

    /**
     * Returns null when there is no image key. A non-ImageDirectiveModel value under that key
     * causes a ClassCastException.
     */
    public static ImageDirectiveModel getImageObject(Map<String, Object> map) {
        ImageDirectiveModel obj = null;
        if (map.containsKey("image")) {
            obj = (ImageDirectiveModel) map.get("image");
        }
        return obj;
    }

    /**
     * Merges rebrand attributes into two parallel maps keyed by attribute key, one holding
     * HTML-encoded values and one holding raw values. It returns null only when an exception stops
     * it before the maps are stored; otherwise it returns both maps, which may be empty.
     */
    public static Map<String, Map<String, String>> getRebrandAttrs(String zaid, String appName, String zaaid, AccountsProto.Account.AppAccount.Template template) {
        Map<String, Map<String, String>> rebrandMap = new HashMap<>();
        HashMap<String, String> encodedRebrandMap = new HashMap<>();
        HashMap<String, String> nonEncodedRebrandMap = new HashMap<>();
        try {
            if (Util.isValid(zaid) && Util.isValid(zaaid)) {
                // First source: the account's own rebrand entries for zaid and zaaid. These take
                // priority, and later sources only add keys that are missing. Within this loop a
                // repeated key keeps its last value.
                AccountsProto.Account.AppAccount.Rebrand[] rebrands = Accounts.getRebrandURI(zaid, zaaid).GETS();
                if (rebrands != null && rebrands.length > 0) {
                    for (AccountsProto.Account.AppAccount.Rebrand rebrand : rebrands) {
                        encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                        nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(), rebrand.getRebrandAttributeValue());
                    }
                }
            }
            // fetchAgain stays true unless the app's rebrand record belongs to the template's
            // parent account, which avoids reading the same parent's entries again in the third
            // step.
            boolean fetchAgain = true;
            if (Util.isValid(zaid) && Util.isValid(appName)) {
                // Second source: the zaid app account whose app name is appName and whose screen
                // name is "rebrand", fetched with its rebrand sub-resource.
                Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString()
                        .setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, Criteria.Comparator.EQUALS, appName, false)
                                .and(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, Criteria.Comparator.EQUALS, "rebrand", false))
                        .build();
                AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) appAccountURI.addSubResource(Accounts.RESOURCE.REBRAND.table()).GET();
                if (appAccount != null) {
                    // When template is non-null, this assumes it has a parent.
                    if (template != null && template.getParent().getZaaid().equals(appAccount.getZaaid())) {
                        fetchAgain = false;
                    }
                    //This will skip to get parent rebrand if both zaaid are same
                    if (!appAccount.getZaaid().equals(zaaid) && appAccount.getRebrandCount() > 0) {
                        List<AccountsProto.Account.AppAccount.Rebrand> rebrandList = appAccount.getRebrandList();
                        //Add only new rebrand. Do not overwrite value of key
                        for (AccountsProto.Account.AppAccount.Rebrand rebrand : rebrandList) {
                            if (!encodedRebrandMap.containsKey(rebrand.getRebrandAttributeKey())) {
                                encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                                nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(), rebrand.getRebrandAttributeValue());
                            }
                        }
                    }
                }

            }
            // Third source: the template parent's rebrand entries, read only when that parent is
            // not zaaid and was not already covered by the second step. Example: with zaaid A, app
            // record B and template parent C, keys come from A, then new keys from B, then new
            // keys from C.
            if (template != null && !template.getParent().getZaaid().equals(zaaid) && fetchAgain) {
                AccountsProto.Account.AppAccount.Rebrand[] rebrands = Accounts.getRebrandURI(template.getParent().getZaid(), template.getParent().getZaaid()).GETS();
                if (rebrands != null && rebrands.length > 0) {
                    for (AccountsProto.Account.AppAccount.Rebrand rebrand : rebrands) {
                        if (!encodedRebrandMap.containsKey(rebrand.getRebrandAttributeKey())) {
                            encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                            nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(), rebrand.getRebrandAttributeValue());
                        }
                    }
                }
            }
            // Both maps are stored only after every lookup has succeeded, so an exception discards
            // the partial results and the method returns null.
            rebrandMap.put("encodedRebrand", encodedRebrandMap);
            rebrandMap.put("nonEncodedRebrand", nonEncodedRebrandMap);
        } catch (ResourceException e) {
            LOGGER.log(Level.WARNING, null, e);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, null, e);
        }
        return rebrandMap.size() > 0 ? rebrandMap : null;
    }

    /**
     * Maps each location description to its code and server URL, and a later location with the
     * same description replaces an earlier one. On failure it returns whatever it has built so
     * far.
     */
    public static JSONObject getLocationOptions() {
        JSONObject locations = new JSONObject();
        try {
            for (SystemResourceProto.DCLocation loc : DCLUtil.getLocationList()) {
                JSONObject json = new JSONObject();
                json.put("code", loc.getLocation());
                json.put("url", loc.getServerUrl());
                locations.put(loc.getDescription(), json);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during location map generation ", e);
        }
        return locations;
    }

    /**
     * Logs a TemplateException and rethrows it wrapped in an IOException, so callers only need to
     * handle IOException.
     */
    public static void doProcessAndWrite(Template template, Map<String, Object> rootMap, Writer writer) throws IOException {
        try {
            template.process(rootMap, writer);
        } catch (TemplateException te) {
            LOGGER.log(Level.WARNING, null, te);
            throw new IOException(te);
        }
    }

    /**
     * Logs template errors and swallows them, so FreeMarker keeps rendering past the failing part.
     * It is installed on the Configurations built here for client portals and for loadString.
     */
    public static class TemplateExceptionHandler implements freemarker.template.TemplateExceptionHandler {

        @Override
        public void handleTemplateException(TemplateException ex, Environment env, Writer out) throws TemplateException {
            LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: Template paring exception :: ", ex);
        }

    }
}
