/*
 * Renders FreeMarker templates into HTML screens, mail bodies and ad-hoc strings. For system
 * screens it first tries a client-portal template through ScreenTemplateLoader and falls back to a
 * `.tpl` file under the server's system screen folder. It then builds a data model from rebrand
 * attributes, directive models, request-derived settings from getZAHash and the caller's tags, and
 * passes it to doProcessAndWrite. getRebrandAttrs merges attributes from up to three lookups, and
 * the first value found for a key is kept. The only static state is the logger; every helper that
 * builds a Configuration makes a new one per call.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.IAMCookie;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.signin.DataHandler;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.StaticContentLoader;
import com.zoho.accounts.internal.util.Util;
import com.zoho.accounts.mail.MailUtil;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.Criteria;
import com.zoho.resource.Representation;
import com.zoho.resource.ResourceException;

import freemarker.cache.StringTemplateLoader;
import freemarker.core.Environment;
import freemarker.core.ParseException;
import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers plus a nested exception handler; no rendering state survives between
 * calls.
 */
public class TemplateLoader{

    private static final Logger LOGGER = Logger.getLogger(TemplateLoader.class.getName());
    public static final String CLIENT_SUFIX = "_client"; // No I18N
    /**
     * Appended to the system screen path in the file fallback, so screen "signin" resolves to
     * ".../conf/Accounts/data/system/screen/signin.tpl".
     */
    public static final String SCREEN_TEMPLATE = ".tpl"; // No I18N

    /**
    * Method to Parse and Process and Merge the Template to the Specific Locale, Only for the system screens
    * @param request Used to read request parameters and the CSP nonce
    * @param appName Application name
    * @param screenName A source of the template key
    * @param tagMap The data model for processing
    * @param writer The output where the Template's output will be stored
    */
    public static void loadScreenContent(HttpServletRequest request,String appName, String screenName,Map<String, Object> tagMap,Writer writer) throws Exception{
        // Passes a null zaid and false for isClientPortal, so the client-portal branch is skipped
        // and the system file template is used.
        loadScreenContent(request,null,appName,screenName,tagMap,writer,false);
    }

    /**
     * Model keys are layered in order: getTemplateMap entries, then "za", then the caller's
     * tagMap, which can replace any of those, then the fixed keys such as SCL, nonce and Encoder,
     * which replace same-named tagMap keys.
     */
    public static void loadScreenContent(HttpServletRequest request,String zaid,String appName, String screenName,Map<String, Object> tagMap,Writer writer, boolean isClientPortal) throws Exception{
        Locale locale = I18NUtil.getLocale();
        // zaaid comes from the request and may be null; it is passed on to the loader and the
        // rebrand lookup as is.
        String zaaid = request.getParameter("zaaid");

        Map<String, Object> rootMap = new HashMap<String, Object>();
        Template template = null;
        AccountsProto.Account.AppAccount.Template screenTemplate = null;
        // Each client-portal call builds its own Configuration. Localized lookup is off, so
        // screenName is looked up exactly as given. ALLOWS_NOTHING_RESOLVER blocks the ?new
        // built-in. Number format "c" prints numbers without grouping, for example 1234 rather
        // than 1,234.
        if(isClientPortal) {
            try {

                ScreenTemplateLoader stl = new ScreenTemplateLoader(zaid,appName,zaaid);
                Configuration config = new Configuration();
                config.setTemplateExceptionHandler(new TemplateExceptionHandler());
                config.setLocalizedLookup(false);
                config.setTemplateLoader(stl);
                config.setLocale(locale);
                config.setNewBuiltinClassResolver(freemarker.core.TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
                config.setNumberFormat("c");
                template = config.getTemplate(screenName);
                // Fetched after getTemplate succeeds; this object feeds the rebrand lookup and the
                // i18n and rl10n directive models.
                screenTemplate = stl.getScreenTemplate(screenName);
            }catch(Exception e) {
           LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during loading template ",e);
            }
        }
        // Uses the shared file configuration with the request locale, so locale-specific variants
        // of the .tpl file can be picked.
        if(template==null) {
            template = FileTemplateLoader.getTPLConfiguration().getTemplate(com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "conf", "Accounts", "data", "system", "screen", screenName)+SCREEN_TEMPLATE,locale);//No I18N
        }
        // Replaces the empty map created above; rebrand keys are present only when getRebrandAttrs
        // found values.
        rootMap = getTemplateMap(zaid,appName,zaaid,screenTemplate);
        rootMap.put("za", getZAHash(request,screenName,false));//No I18N
        if(tagMap != null) {
            rootMap.putAll(tagMap);        
        }
        rootMap.put("SCL", new StaticContentLoader()); //No I18N
        rootMap.put("HideFlag", AccountsConfiguration.HIDE_UV_FLAG.toBooleanValue());//No I18N
        rootMap.put("resource", new ResourceDirective());//No I18N
        rootMap.put("nonce", SecurityRequestWrapper.getInstance(request).getCSPNonce());//No I18N
        rootMap.put("Encoder", IAMEncoder.encoder());
        rootMap.put("otp_length", MailUtil.Generator.VerificationCode.getLength());//No I18N
        rootMap.put("productlocation", com.zoho.accounts.internal.util.Util.getAsSystemFilePath(false, com.zoho.accounts.internal.util.Util.getServerHome(), "conf", "Accounts", "data", "system", "screen"));//No I18N
        
        // An explicit service_language parameter wins over the current locale string, for example
        // "en_US".
        String serviceLanguage =request.getParameter("service_language") != null?request.getParameter("service_language"):locale.toString();//No I18N
        String lang_font= "zohoPuvi.css";//No I18N
        // Only "mni" and "sat" change the font, to manipuri.css and santali.css; every other
        // language keeps zohoPuvi.css.
        if((serviceLanguage.equals("mni") ) || (serviceLanguage.equals("sat") )){
            lang_font = (serviceLanguage.equals("mni"))?"manipuri.css" : (serviceLanguage.equals("sat"))?"santali.css":lang_font;//No I18N // No I18N
        }
        rootMap.put("customized_lang_font", lang_font);//No I18N
        // zaid may be null or non-numeric; Long.parseLong then throws and ZOID stays -1, which is
        // passed to the password length lookups.
        long ZOID = -1;
        try {
            ZOID = Long.parseLong(zaid);
        } catch(Exception ex) {
            ZOID = -1;
        }
        // Exposed to templates as userPassword.minlen and userPassword.maxlen.
        HashMap<String,Integer> passLenMap = new HashMap<String,Integer>();
        passLenMap.put("minlen",com.adventnet.iam.internal.Util.getUserPasswordDefaultMinLength(ZOID));
        passLenMap.put("maxlen",com.adventnet.iam.internal.Util.getUserPasswordDefaultMaxLength(ZOID));
        rootMap.put("userPassword",passLenMap);
        // A TemplateException raised during processing reaches the caller wrapped in an
        // IOException.
        doProcessAndWrite(template, rootMap, writer);
    }

    /**
     * The content type is set before getWriter, because the servlet API ignores charset changes
     * once the writer has been obtained.
     */
    public static void loadScreenContent(HttpServletRequest request,HttpServletResponse response,AccountsInternalConst.ScreenFileTemplate templateScreen,Map<String, Object> tagMap) throws IOException {
    	response.setContentType(Representation.ContentType.HTML.toString());
    	loadScreenContent(request, templateScreen, tagMap, response.getWriter());
    }
    
   /**
    * Writes into the caller's tagMap in place, so the map must be non-null and mutable. Rendering
    * itself is done by DataHandler with the enriched map.
    */
   public static void loadScreenContent(HttpServletRequest request,AccountsInternalConst.ScreenFileTemplate templateScreen,Map<String, Object>tagMap,Writer writer) throws IOException {
	   tagMap.put("SCL", new StaticContentLoader());//No I18N
	   tagMap.put("nonce", SecurityRequestWrapper.getInstance(request).getCSPNonce());//No I18N
	   tagMap.put("HideFlag", AccountsConfiguration.HIDE_UV_FLAG.toBooleanValue());//No I18N
       // rebranding.folder.name defaults to "zoho", so both flags are false unless the setting is
       // exactly "NIC" or "UBI".
       tagMap.put("isNICUI","NIC".equals(AccountsConfiguration.getConfiguration("rebranding.folder.name","zoho")));//No I18N
       tagMap.put("isUBIUI","UBI".equals(AccountsConfiguration.getConfiguration("rebranding.folder.name","zoho")));//No I18N
       tagMap.put("resource", new ResourceDirective());//No I18N
       tagMap.put("nonce", SecurityRequestWrapper.getInstance(request).getCSPNonce());//No I18N
       tagMap.put("newPhoneData", AccountsConfiguration.getConfiguration("mobile.placeholder.data",""));//No I18N
       tagMap.put("otp_length",com.zoho.accounts.mail.MailUtil.Generator.VerificationCode.getLength());//No I18N
       Locale locale = I18NUtil.getLocale();
       // Same language-to-font rule as the screen path above: "mni" and "sat" get their own
       // stylesheet, and everything else gets zohoPuvi.css.
       String serviceLanguage =request.getParameter("service_language") != null?request.getParameter("service_language"):locale.toString();//No I18N
       String lang_font= "zohoPuvi.css";//No I18N
       if((serviceLanguage.equals("mni") ) || (serviceLanguage.equals("sat") )){
           lang_font = (serviceLanguage.equals("mni"))?"manipuri.css" : (serviceLanguage.equals("sat"))?"santali.css":lang_font;//No I18N // No I18N
       }
       tagMap.put("customized_lang_font", lang_font);//No I18N
       DataHandler.getInstance().loadScreenContent(request, templateScreen, tagMap, writer);
   }
    
   /**
    * Delegates with a null SendMail, which is what custom-template validation then receives on a
    * client server.
    */
   public static String loadMailContent(Template freeMarkerTemplate, SendMail.MailType type,String templateName,Map<String, Object> rootMap,StringWriter writer,Locale locale) throws IAMException
   {
       return loadMailContent(freeMarkerTemplate, type, templateName, rootMap, writer, locale, null);
   }

    /**
     * Returns the rendered text, or null on any failure. The only exception that escapes is an
     * IAMException whose code is CP133; every other error is logged and turned into null.
     */
    public static String loadMailContent(Template freeMarkerTemplate, SendMail.MailType type,String templateName,Map<String, Object> rootMap,StringWriter writer,Locale locale, SendMail sendMail) throws IAMException
    {
        try{
        		if(freeMarkerTemplate == null) {
                                // With no template supplied, the template is loaded from the mail
                                // type's file path for templateName in the given locale.
                                freeMarkerTemplate = FileTemplateLoader.getTPLConfiguration().getTemplate(type.getTemplatePath(templateName),locale);
                }
        		else {
                                // A supplied template gets the same restrictions that built
                                // configurations use: ?new is blocked and numbers use the "c"
                                // format. On a client server it is also validated before it is
                                // processed.
                                freeMarkerTemplate.setNewBuiltinClassResolver(freemarker.core.TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
                                freeMarkerTemplate.setNumberFormat("c");
                                if(ClientPortalUtil.isClientServer()){
                                        ClientPortalUtil.validateCustomTemplate(freeMarkerTemplate,templateName,sendMail);
                                }
                }
                freeMarkerTemplate.process(rootMap,writer);
                // Returns the whole buffer, so any text already in the writer before the call is
                // part of the result.
                return writer.toString();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during loading template ",e);
            if((e instanceof IAMException) && IAMException.IAMErrorCode.CP133.toString().equals(((IAMException) e).getErrorCode())) {
                throw (IAMException) e;
            }
        }
        return null;
    }
   

    /**
    * Method to Parse and Process and Merge the Template to the Specific Locale, Only for the app screens
    * @param appName Application name
    * @param screenName A source of the template key
    * @param tagMap The data model for processing
    * @param writer The output where the Template's output will be stored
    */
    public static void loadAppTemplate(String appName, String screenName,Map<String, Object> tagMap,Writer writer) throws IOException{
        // Uses the per-app configuration, and the template is looked up with the current request
        // locale.
        Configuration config = AppTemplateLoader.getTPLConfiguration(appName);
        Template template = config.getTemplate(screenName,I18NUtil.getLocale());
        // getAppTemplateMap adds i18n and image to the caller's tagMap itself, or to a new map
        // when tagMap is null.
        doProcessAndWrite(template, getAppTemplateMap(appName, screenName,tagMap), writer);
    }

    /**
     * Builds the "za" hash: raw context paths, plus a "config" JSON object of URLs, CSRF names and
     * flags. templateName selects the inline JS and CSS contents.
     */
    public static SimpleHash getZAHash(HttpServletRequest request,String templateName,boolean absoluteURL) {
        SimpleHash zaHash = new SimpleHash();
        // For a context path "/iam" this gives "/iam/accounts"; an empty context path gives
        // "/accounts".
        String contextPath = request.getContextPath() + "/" + "Accounts".toLowerCase();//No I18N
        zaHash.put("contextpath", contextPath);//No I18N
        zaHash.put("iam_contextpath", request.getContextPath());
        Map<String,Object> configMap = new HashMap<String,Object> ();
        configMap.put("contextpath", contextPath);
        configMap.put("accountsServer", Util.getServerURL(request, true, false));
        configMap.put("csrfParam", SecurityUtil.getCSRFParamName(request));
        configMap.put("csrfCookie", SecurityUtil.getCSRFCookieName(request));
        configMap.put("accountsCookieDomain", AccountsConfiguration.getConfiguration("iam.cookie.domain","null"));
        // dcc is true when the request sends dcc=true, or when enable.dcc.check is set to anything
        // other than "true". The setting defaults to "true", so without configuration only the
        // parameter enables it.
        if("true".equals(request.getParameter("dcc")) || !"true".equals(AccountsConfiguration.getConfiguration("enable.dcc.check","true"))) {
            configMap.put("dcc",true);
        } else {
            configMap.put("dcc",false);
        }
        // The flag is false for user agents that IAMCookie reports as incompatible with SameSite
        // cookies.
        configMap.put("setSameSite", !IAMCookie.SameSiteCookie.isSameSiteIncompatibleClient(request.getHeader("User-Agent")));
        String accountsStaticURL = contextPath;
        // With absoluteURL the static URLs use the full server URL plus "/accounts" instead of the
        // relative context path; this suits output read outside the current page.
        if(absoluteURL)
        {
            accountsStaticURL = Util.getServerURL(request, false) + "/" + "Accounts".toLowerCase();//No I18N
        }
        configMap.put("js_url", accountsStaticURL);
        configMap.put("css_url", accountsStaticURL);
        configMap.put("img_url", accountsStaticURL);
        configMap.put("js_content", Util.getJsContents(templateName));//No I18N
        configMap.put("css_content", Util.getCssContents(templateName));//No I18N
        String cPath = request.getContextPath();
        String cssurl = cPath+"/styles";//No I18N
        configMap.put("iam_css_url", cssurl);//No I18N
        String imgurl = cPath+"/images";//No I18N
        configMap.put("iam_img_url", imgurl);//No I18N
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

        // Wrapped as a JSONObject so a template can print the whole config as one JSON literal.
        zaHash.put("config", new JSONObject(configMap));//no I18N
        return zaHash;
    }
    
    public static String loadString(String tplName,String content,String language,Map<String, Object> map) throws IOException {
    	// An invalid language falls back to the default language before it is turned into a
    	// Locale.
    	language = Util.isValid(language)?language:Util.getDefaultLanguage();
    	return loadString(tplName,content,I18NUtil.getLocale(language),map);
    }
    
    /**
     * Renders content given as a string. Each call registers it under tplName in a new
     * StringTemplateLoader and a new Configuration, so nothing is cached between calls. Errors
     * inside the template go to TemplateExceptionHandler, which logs them and lets output
     * continue; errors that still escape become an IOException.
     */
    public static String loadString(String tplName,String content,Locale locale,Map<String, Object> map) throws IOException {
    	StringTemplateLoader stl=new StringTemplateLoader();
    	stl.putTemplate(tplName, content);
		Configuration config= new Configuration();
		config.setTemplateExceptionHandler(new TemplateExceptionHandler());
		config.setLocalizedLookup(false);
        config.setTemplateLoader(stl);
        config.setLocale(locale);
        config.setNewBuiltinClassResolver(freemarker.core.TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
        config.setNumberFormat("c");
        Template stringTpl = config.getTemplate(tplName);
        StringWriter stringWriter= new StringWriter();
        doProcessAndWrite(stringTpl, map, stringWriter);
        return stringWriter.toString();
    }

    /**
     * Same rebrand handling as getTemplateMap, but i18n is the app-level model and no rl10n model
     * is added.
     */
    public static Map<String, Object> getClientPortalTemplateMap(String zaid,String zaaid,String appName,AccountsProto.Account.AppAccount.Template template) //No I18N
    {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        Map<String, Map<String,String>> rebrandAttrs = getRebrandAttrs(zaid,appName,zaaid,template);
        Map<String, String> encodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("encodedRebrand") : null; //No I18N
        Map<String, String> nonEncodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("nonEncodedRebrand") : null; //No I18N
        // Empty maps are left out, so templates see these variables as missing rather than empty.
        if(encodedRebrand != null && encodedRebrand.size() > 0) {
            rootMap.put("rebrand", encodedRebrand); //No I18N
        }
        if(nonEncodedRebrand != null && nonEncodedRebrand.size()>0){
            rootMap.put("nonEncodedRebrand",nonEncodedRebrand);//No I18N
        }
        rootMap.put("i18n",new AppI18NDirectiveModel(appName));//No I18N
        ImageDirectiveModel idm=new ImageDirectiveModel();
        rootMap.put("image",idm );//No I18N
        return rootMap;
    }

    /**
     * Method to Get the Template Map for the System Screen
     * @param appName Application name
     * @return Map Data Model for the template processing
     *
     */
    public static Map<String, Object> getTemplateMap(String zaid,String appName,String zaaid,AccountsProto.Account.AppAccount.Template screenTemplate) throws JSONException
    {
        Map<String, Object> rootMap = new HashMap<String, Object>();
        Map<String, Map<String,String>> rebrandAttrs = getRebrandAttrs(zaid,appName,zaaid,screenTemplate);
        Map<String, String> encodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("encodedRebrand") : null; //No I18N
        Map<String, String> nonEncodedRebrand = rebrandAttrs != null ? rebrandAttrs.get("nonEncodedRebrand") : null; //No I18N
        if(encodedRebrand != null && encodedRebrand.size() > 0) {
            rootMap.put("rebrand", encodedRebrand); //No I18N
        }
        if(nonEncodedRebrand != null && nonEncodedRebrand.size()>0){
            rootMap.put("nonEncodedRebrand",nonEncodedRebrand);//No I18N
        }
        // Both directive models take screenTemplate, which is null whenever the file fallback was
        // used.
        rootMap.put("i18n",new I18NDirectiveModel(screenTemplate));//No I18N
        RebrandDirectiveModel rdm=new RebrandDirectiveModel(screenTemplate);
        rootMap.put("rl10n",rdm );//No I18N
        ImageDirectiveModel idm=new ImageDirectiveModel();
        rootMap.put("image",idm );//No I18N
        return rootMap;
    }

    /**
     * Method to Get Template Map for the Application Template 
     * @param appName Application name
     * @param screenName A source of the template key
     * @param tagMap The data model for processing
     * @return Map Data Model for the template processing
     *
     */
    public static Map<String, Object> getAppTemplateMap(String appName, String screenName, Map<String, Object> tagMap) {

        // Adds to and returns the caller's map; a null map is replaced by a new one, which the
        // caller only sees through the return value.
        if(tagMap == null)
          tagMap = new HashMap<String, Object>();

        tagMap.put("i18n",new AppI18NDirectiveModel(appName));//No I18N
        ImageDirectiveModel idm=new ImageDirectiveModel();
        tagMap.put("image",idm );//No I18N
        return tagMap;
    }
    
    /**
     * Returns null when no "image" entry exists. A value of another type under that key fails the
     * cast with a ClassCastException.
     */
    public static ImageDirectiveModel getImageObject(Map<String, Object> map){
        ImageDirectiveModel obj = null;
        if(map.containsKey("image")){ //No I18N
          obj = (ImageDirectiveModel) map.get("image");//No I18N
        }
        return obj;
    }
    
    /**
     * Merges three sources. The first is the rebrand of account zaid/zaaid, where a later
     * duplicate key in the array overwrites an earlier one. The second is the appName account with
     * screen "rebrand", used when its zaaid differs. The third is the template parent's rebrand,
     * used when its zaaid differs and it was not already the second source. The second and third
     * only add keys that are not present yet. Example: own color=red and parent color=blue, logo=x
     * give color=red, logo=x.
     */
    public static Map<String, Map<String,String>> getRebrandAttrs(String zaid,String appName,String zaaid,AccountsProto.Account.AppAccount.Template screenTemplate) {
        Map<String, Map<String,String>> rebrandMap = new HashMap<String, Map<String,String>>();
        HashMap<String, String> encodedRebrandMap = new HashMap<String, String>();
        HashMap<String, String> nonEncodedRebrandMap = new HashMap<String, String>();
        
        try {
          if(Util.isValid(zaid) && Util.isValid(zaaid))
          {
            AccountsProto.Account.AppAccount.Rebrand[] rebrands = Accounts.getRebrandURI(zaid,zaaid).GETS();
            if(rebrands != null && rebrands.length > 0) {
                for(AccountsProto.Account.AppAccount.Rebrand rebrand : rebrands) {
                    // Both maps get the same keys: the encoded one holds HTML-escaped values, and
                    // the other holds the raw values.
                    encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                    nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(),rebrand.getRebrandAttributeValue());
                }
            }
          }
          boolean fetchAgain = true;
          if(Util.isValid(zaid) && Util.isValid(appName)){
            // Looks up the zaid's app account whose app name equals appName and whose screen name
            // is "rebrand", with its rebrand rows included as a sub-resource.
            Accounts.AppAccountURI appAccountURI = Accounts.getAppAccountURI(zaid).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME,Criteria.Comparator.EQUALS,appName,false).and(Accounts.RESOURCE.APPACCOUNT.SCREEN_NAME, Criteria.Comparator.EQUALS, "rebrand", false)).build();       //No I18N
            AccountsProto.Account.AppAccount appAccount = (AccountsProto.Account.AppAccount) appAccountURI.addSubResource(Accounts.RESOURCE.REBRAND.table()).GET();
            if(appAccount != null) {
              // If this account is the template's parent, the third lookup would fetch the same
              // rebrands again, so it is switched off.
              if(screenTemplate != null && screenTemplate.getParent().getZaaid().equals(appAccount.getZaaid()) ) {
                fetchAgain = false;
              }
              if(!appAccount.getZaaid().equals(zaaid) && appAccount.getRebrandCount() > 0) {
                List<AccountsProto.Account.AppAccount.Rebrand> rebrandList = appAccount.getRebrandList();
                for(AccountsProto.Account.AppAccount.Rebrand rebrand : rebrandList) {
                  if(!encodedRebrandMap.containsKey(rebrand.getRebrandAttributeKey())){
                      encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                      nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(),rebrand.getRebrandAttributeValue());
                  }
                }
              }
            }
          }         
          // Adds the template owner's attributes when the template belongs to an account other
          // than zaaid. This runs for client-portal templates inherited from a parent account.
          if(screenTemplate != null && !(screenTemplate.getParent().getZaaid().equals(zaaid)) && fetchAgain)
          {
            AccountsProto.Account.AppAccount.Rebrand[] rebrands = Accounts.getRebrandURI(screenTemplate.getParent().getZaid(),screenTemplate.getParent().getZaaid()).GETS();
            if(rebrands != null && rebrands.length > 0) {
              for(AccountsProto.Account.AppAccount.Rebrand rebrand : rebrands) {
                if(!encodedRebrandMap.containsKey(rebrand.getRebrandAttributeKey())){
                  encodedRebrandMap.put(rebrand.getRebrandAttributeKey(), IAMEncoder.encodeHTML(rebrand.getRebrandAttributeValue()));
                  nonEncodedRebrandMap.put(rebrand.getRebrandAttributeKey(),rebrand.getRebrandAttributeValue());
                }
              }
          	}
          }
          // Once these are reached, the result holds both keys even if both maps are empty.
          rebrandMap.put("encodedRebrand", encodedRebrandMap); //No I18N
          rebrandMap.put("nonEncodedRebrand", nonEncodedRebrandMap); //No I18N
        }
        catch(ResourceException e)
        {
          LOGGER.log(Level.WARNING, null ,e);
        }
        catch(Exception e)
        {
          LOGGER.log(Level.WARNING, null,e);
        }
        // Null is returned only when an exception stopped the method before the two maps were
        // stored; rebrands gathered before the failure are dropped.
        return rebrandMap.size()>0?rebrandMap:null;
    }
    
    /**
     * Method for Getting all the DCL Server's URL and Their Location
     * @return JSONObject contains Location Info
     *
     */
    public static JSONObject getLocationOptions()
    {
        // Keyed by location description, so two locations with the same description keep only the
        // later one. An exception partway returns the locations gathered so far.
        JSONObject locations = new JSONObject();
        try
        {
            for(SystemResourceProto.DCLocation loc : DCLUtil.getLocationList())
            {
                JSONObject json = new JSONObject();
                json.put("code", loc.getLocation());//No I18N
                json.put("url", DCLUtil.getServerUrl(loc)); //No I18N
                locations.put(loc.getDescription(),json);
            }
        }
        catch(Exception e)
        {
           LOGGER.log(Level.WARNING, "@@@@TEMPLATELOADER: exception during location map generation ",e);
        }
        return locations;
    }

    /**
    * Method to Process the Given Template for the specific data model
    * @param template Template reference which contains the template content
    * @param rootMap The data model for processing
    * @param writer The output where the Template's output will be stored
    */
    public static void doProcessAndWrite(Template template, Map<String, Object> rootMap, Writer writer) throws IOException
    {       
        // The TemplateException is logged here and also rethrown as an IOException, so callers see
        // the failure too.
        try
        {
            template.process(rootMap, writer);
        }
        catch(TemplateException te)
        {
            LOGGER.log(Level.WARNING,null,te);
            throw new IOException(te);
        }
    }

    /**
     * Log-only handler: it never rethrows. FreeMarker therefore continues processing after a
     * failing interpolation or directive, and the output skips the failing part instead of
     * aborting.
     */
    public static class TemplateExceptionHandler implements freemarker.template.TemplateExceptionHandler {

        private String serviceName = null;
        private String emailID = null;
        
        public TemplateExceptionHandler() {
            
        }
        
        /**
         * serviceName and emailID are used only to label the log message.
         */
        public TemplateExceptionHandler(String serviceName, String emailID) {
            
            this.serviceName = serviceName;
            this.emailID = emailID;
        }
        
        @Override
        public void handleTemplateException(TemplateException ex, Environment env,
                Writer out) throws TemplateException {

            String msg = "@@@@TEMPLATELOADER: Template paring exception :: ";
            if(IAMUtil.isValid(serviceName)) {
                
                // The service-specific message is used only when serviceName is valid; a null
                // emailID is printed as "null".
                msg = "!!!Service TEMPLATELOADER: Template parsing exception " + "serviceName : " + serviceName + ", emailID : " + emailID;//No I18N
            }
            LOGGER.log(Level.WARNING,msg,ex);
        }
    }

    /**
     * Parses the text without rendering it, using an unnamed Template and a new Configuration with
     * default settings. Syntax errors surface as ParseException.
     */
    public static Template parseTemplate(String template) throws ParseException, IOException {

        Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        return new Template(null, new StringReader(template), configuration);
    }
}
