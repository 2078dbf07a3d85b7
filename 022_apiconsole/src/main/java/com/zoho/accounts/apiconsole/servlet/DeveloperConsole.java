/*
 * Renders the API console HTML page for a GET request. doGet reads and trims the request
 * parameters and the current user, and builds a FreeMarker data model. The model holds
 * HTML-encoded user and parameter values, data-center locations, CSRF names, configuration values
 * and localized messages. It renders a background fragment through processTemplate, stores that
 * HTML in the model, and then renders the main console template into the response. Both methods
 * share one static FreeMarker configuration that is set up once when the class loads.
 * processTemplate can first try a custom screen loader and falls back to that shared
 * configuration.
 */
package com.zoho.accounts.apiconsole.servlet;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.apiconsole.util.APIConsoleUtil;
import com.zoho.accounts.apiconsole.util.StaticContentLoader;
import com.zoho.accounts.dcl.DCLUtil;
import com.zoho.accounts.internal.util.ClientPortalUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.templateengine.FileTemplateLoader;
import com.zoho.accounts.templateengine.I18NDirectiveModel;
import com.zoho.accounts.templateengine.ScreenTemplateLoader;
import com.zoho.accounts.templateengine.TemplateLoader;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DeveloperConsole extends HttpServlet {

	/**
	 * Receives warnings when a StringWriter fails to close and severe entries when processTemplate
	 * cannot render.
	 */
	private static final Logger LOGGER = Logger.getLogger(TemplateLoader.class.getName());
	private static final long serialVersionUID = 1L;
	/**
	 * Shared FreeMarker configuration that loads templates from files through FileTemplateLoader;
	 * it is used by doGet for the main page and by processTemplate as the fallback.
	 */
	private static Configuration fileSpecificFTLConfdev = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
	static {
		// With localized lookup off, the locale passed to getTemplate does not make FreeMarker
		// search for locale-suffixed variants of the file; the given path is loaded as is.
		fileSpecificFTLConfdev.setLocalizedLookup(false);
		fileSpecificFTLConfdev.setLocale(I18NUtil.getDefaultLocale());
		fileSpecificFTLConfdev.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
		fileSpecificFTLConfdev.setTemplateLoader(FileTemplateLoader.getInstance());
		// Outside development mode, cached templates are checked for changes only every
		// 60*60*1000*120 = 432,000,000 ms, which is 120 hours; in development mode FreeMarker's
		// default delay applies, so edited files are picked up sooner.
		if(!AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue()) {
			fileSpecificFTLConfdev.setTemplateUpdateDelayMilliseconds(60L * 60L * 1000L * 120L);
		}
	}
	
    /**
     * Calls user.getDisplayName and other getters directly, so this handler expects an
     * authenticated current user.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
    	response.setContentType("text/html; charset=utf-8");
    	User user = IAMUtil.getCurrentUser();
        String portal_id = request.getParameter("portalid");
        String cportal_id = request.getParameter("cportalid");
        String scopes = request.getParameter("scopes");
        String skiporg = request.getParameter("skiporg");
        // Missing parameters become "" and present ones are trimmed, so the encodeHTML calls and
        // the Util.isValid check below get non-null values.
        portal_id = nullCheck(portal_id);
        cportal_id = nullCheck(cportal_id);
        scopes = nullCheck(scopes);
        skiporg = nullCheck(skiporg);
        
        Collection<SystemResourceProto.DCLocation> locations = DCLUtil.getLocationList();
        SystemResourceProto.DCLocation presentLocation = DCLUtil.getPresentLocation();
        StringBuilder stringBuilder = new StringBuilder();
        // The configuration holds a comma-separated list of blocked locations; the default ""
        // splits into a single empty entry, which blocks nothing real.
        List<String> startUpGridLocations = Arrays.asList(AccountsConfiguration.getConfiguration("apiconsole.multidc.block.loc", "").split(","));
        // Builds a comma-terminated list of every other location that is not blocked. For example,
        // with present location A, locations A, B and C, and C blocked, the result is "B,". If the
        // present location is null, the list stays empty.
        if(presentLocation != null) {
            for(SystemResourceProto.DCLocation location : locations) {
                if(!presentLocation.getLocation().equals(location.getLocation())) {
                    if(startUpGridLocations.contains(location.getLocation())) {
                        continue;
                    }
                    stringBuilder.append(location.getLocation()).append(",");
                }
            }
        }
        Map<String, Object> rootMap = new HashMap<String, Object>();
        // Display name, email and all four request parameters are HTML-encoded before the template
        // sees them.
        rootMap.put("user_name", IAMEncoder.encodeHTML(user.getDisplayName()));
        rootMap.put("zuid", user.getZuid());
        rootMap.put("userPrimaryEmail_HTML", IAMEncoder.encodeHTML(user.getPrimaryEmail()));
        rootMap.put("pid", IAMEncoder.encodeHTML(portal_id));
        rootMap.put("cpid", IAMEncoder.encodeHTML(cportal_id));
        rootMap.put("scopes", IAMEncoder.encodeHTML(scopes));
        rootMap.put("skiporg", IAMEncoder.encodeHTML(skiporg));
        rootMap.put("help_document", AccountsConfiguration.getConfiguration("help.document.link", "https://help.example/accounts/protocol/oauth.html"));
        rootMap.put("all_locations", stringBuilder.toString());
        // Produces a ready query fragment of the form name=value from the CSRF parameter name and
        // the cookie value.
        rootMap.put("csrfParam", SecurityUtil.getCSRFParamName(request) + "=" +SecurityUtil.getCSRFCookie(request));
        rootMap.put("baseURL", Util.getIAMURL());

        rootMap.put("emailAddressPage", IAMProxy.getIAMServerURL()+ "/home#profile/useremails");
        rootMap.put("prop_name", "accounts.apiconsole.newversion");
        // The current request's scheme decides whether the contacts server URL is requested for
        // https.
        rootMap.put("user_profile", IAMProxy.getContactsServerURL(IAMUtil.getCurrentRequest().getScheme().equalsIgnoreCase("https"))+"/file?fs=thumb");
        rootMap.put("standalone", DCLUtil.isStandAloneDC());
        rootMap.put("redirect_url_limit", AccountsConfiguration.getConfiguration("apiconsole.redirect.url.limit","10"));
        // A StaticContentLoader instance is exposed to the template under the name SCL.
        rootMap.put("SCL", new StaticContentLoader());
        rootMap.put("unconfirmed_user", !user.isConfirmed());
        rootMap.put("onpremise", Util.isOnPremise());
        
        // Only the CSRF parameter name and cookie name go into the "za" hash; the value is already
        // carried by csrfParam.
        SimpleHash zaHash = new SimpleHash();
        zaHash.put("csrf_paramName", SecurityUtil.getCSRFParamName(request));
        zaHash.put("csrf_cookieName", SecurityUtil.getCSRFCookieName(request));
        rootMap.put("za", zaHash);
        
        // All messages are fetched in one call, then passed to the page as a JSON string under
        // i18nkeys, while the i18n directive serves lookups made inside the template itself.
        Map<String, String> i18nKeys = I18NUtil.getMessages(new String[] {
                "IAM.DEVELOPERCONSOLE.INVALIDPORTAL", "IAM.DEVELOPERCONSOLE.ENTER.CLIENTNAME", "IAM.DEVELOPERCONSOLE.CREATE", "IAM.DEVELOPERCONSOLE.AUTHORIZED.REDIRECTURL",
                "IAM.DEVELOPERCONSOLE.SAMPLE.REDIRECTURL", "IAM.DEVELOPERCONSOLE.SUCCESS.UPDATE.CLIENT",
                "IAM.DEVELOPERCONSOLE.FAILURE.UPDATE.CLIENT", "IAM.ERROR.GENERAL", "IAM.DEVELOPERCONSOLE.ERROR.GENERAL",
                "IAM.DEVELOPERCONSOLE.DELETE.CLIENT", "IAM.DEVELOPERCONSOLE.DELETE.APICLIENT", "IAM.DEVELOPERCONSOLE.ZOHO.DELETE.CLIENTID.FAILURE",
                "IAM.DEVELOPERCONSOLE.SUCCESS.DELETE.CLIENT", "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.ENABLE.SUCCESS",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.ENABLE.FAILURE", "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.DISABLE.SUCCESS",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.DISABLE.FAILURE", "IAM.EDIT", "IAM.VIEW", "IAM.OK", "IAM.DELETE",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC", "IAM.DEVELOPERCONSOLE.UPDATE", "IAM.DEVELOPERCONSOLE.SUCCESS.CREATE.CLIENT", "IAM.DEVELOPERCONSOLE.FAILURE.CREATE.CLIENT", "IAM.DEVELOPERCONSOLE.MAXIMUM_ENTRY_COUNT",
                "IAM.DEVELOPERCONSOLE.TYPE.WEBAPPSERVER","IAM.DEVELOPERCONSOLE.TYPE.WEBAPPCLIENT", "IAM.DEVELOPERCONSOLE.TYPE.MOBILE", "IAM.DEVELOPERCONSOLE.TYPE.NONBROWSER", "IAM.DEVELOPERCONSOLE.SELFCLIENTTYPE.DESC",
                "IAM.DEVELOPERCONSOLE.SELF.CLIENT.EXISTS.MESSAGE", "IAM.DEVELOPERCONSOLE.TYPE.GENERAL", "IAM.DEVELOPERCONSOLE.SCOPE.EMPTY", "IAM.DEVELOPERCONSOLE.ENTER.SCOPE",
                "IAM.DEVELOPERCONSOLE.SELFCLIENT.ENABLECONFIRM", "IAM.DEVELOPERCONSOLE.UNISECRET.ENABLECONFIRM",
                "IAM.DEVELOPERCONSOLE.UNISECRET.DISABLECONFIRM", "IAM.DEVELOPERCONSOLE.SUCCESS.SELF.CLIENT",
                "IAM.DEVELOPERCONSOLE.FAILURE.SELF.CLIENT", "IAM.DEVELOPERCONSOLE.SUCCESS.UNISEC.CLIENT", "IAM.DEVELOPERCONSOLE.FAILURE.UNISEC.CLIENT",
                "IAM.DEVELOPERCONSOLE.SUCCESS.UNISECDISABLE.CLIENT", "IAM.DEVELOPERCONSOLE.FAILURE.UNISECDISABLE.CLIENT", "IAM.DEVELOPERCONSOLE.CREATE.GRANTCODE.FAILURE",
                "IAM.DEVELOPERCONSOLE.GENERATE.CODE", "IAM.MINUTES", "IAM.DEVELOPERCONSOLE.SCOPE.VALIDITY", "ICREST.ICRESTException.invalid_portal",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.EU", "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.US", "IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.US","IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.AU","IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.JP",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.IN","IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.AU","IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.JP", "IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.EU","IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.IN","IAM.DEVELOPERCONSOLE.JSTYPE",
                "IAM.DEVELOPERCONSOLE.WEBTYPE", "IAM.DEVELOPERCONSOLE.MOBILETYPE", "IAM.DEVELOPERCONSOLE.NONBROWSERTYPE", "IAM.DEVELOPERCONSOLE.SELF.CLIENT",
                "IAM.DEVELOPERCONSOLE.CLIENT.DETAILS", "IAM.SCOPENAME","IAM.DEVELOPERCONSOLE.GENERATE.GRANTTOKEN", "IAM.DEVELOPERCONSOLE.SUCCESS", "IAM.DEVELOPERCONSOLE.COPY.CODE",
                "IAM.DEVELOPERCONSOLE.GENERATE.GRANTCODE", "IAM.DEVELOPERCONSOLE.EXPIRES.IN.HEADING", "IAM.DEVELOPERCONSOLE.EXPIRES.IN.NOTE",
                "IAM.DEVELOPERCONSOLE.EXPIRES.IN.WARNING", "IAM.DEVELOPERCONSOLE.EXPIRES.IN.CONFIRM", "IAM.DEVELOPERCONSOLE.SUCCESS.EXPIRESIN.PROPERTY",
                "IAM.DEVELOPERCONSOLE.FAILURE.EXPIRESIN.PROPERTY", "IAM.DEVELOPERCONSOLE.CLIENT.SERVICEURL.REDIRECTION", "IAM.DEVELOPERCONSOLE.REMOVE.SCOPES",
                "IAM.DEVELOPERCONSOLE.SELECT.ORGS", "IAM.DEVELOPERCONSOLE.ACCESS.ALL.ORGS.NOTE", "IAM.DEVELOPERCONSOLE.SELECT.PORTAL", "IAM.DEVELOPERCONSOLE.GROUP.PRODUCTION",
                "IAM.DEVELOPERCONSOLE.GROUP.SANDBOX", "IAM.DEVELOPERCONSOLE.GROUP.DEVACCOUNT","IAM.ACCOUNTS.API.CONSOLE.TITLE",
                "CP.DEVELOPERCONSOLE.CREATE.CREDENTIALS","IAM.DEVELOPERCONSOLE.CHOOSE.APPLICATION.HEADING","IAM.DEVELOPERCONSOLE.CHOOSE.APPLICATION.POPUP.DESC",
                "IAM.DEVELOPERCONSOLE.CHOOSE.APPLICATION.DESC", "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.UK", "IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.UK",
               "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.UK",
                "IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.CA", "IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.UK", "IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.CA",
                "IAM.DEVELOPERCONSOLE.CP.LIMIT.REACHED","IAM.DEVELOPERCONSOLE.MULTI.DC.TITLE.SA","IAM.DEVELOPERCONSOLE.ZOHO.MULTI.DC.SUPPORT.SA"
                
        });
        // Added separately because this message takes an argument; its placeholder is filled with
        // a fixed string.
        i18nKeys.put("client_name_zoho", I18NUtil.getMessage("IAM.DEVELOPERCONSOLE.ENTER.CLIENTNAME.NO.ZOHO", new Object[]{"ZOHO"}));
        rootMap.put("i18n", new I18NDirectiveModel(false));
        rootMap.put("i18nkeys", new JSONObject(i18nKeys).toString());
    	rootMap.put("contextpath", request.getContextPath());
        // The main console template is always loaded from the shared file configuration with the
        // request's locale, unlike the background, which may come from a custom loader.
        String screenPath= APIConsoleUtil.getTemplatePath(APIConsoleUtil.TemplateScreen.API_CONSOLE.getFileName());
        Locale locale = I18NUtil.getLocale();
    	Template template = fileSpecificFTLConfdev.getTemplate(screenPath, locale);
        // The custom background loader is tried only when Util.isValid accepts the trimmed
        // cportalid.
        boolean isCustomTplNeeded = Util.isValid(cportal_id);
        // On a client server the CLIENT_BACKGROUND screen replaces the regular BACKGROUND screen.
        String tplName = ClientPortalUtil.isClientServer() ? APIConsoleUtil.TemplateScreen.CLIENT_BACKGROUND.getFileName() : APIConsoleUtil.TemplateScreen.BACKGROUND.getFileName();
        // The background must be rendered before the main template, because the main template
        // reads its HTML from background_tpl in the same rootMap; when rendering fails,
        // processTemplate returns null, and that null is stored.
        String backGroundTpl = processTemplate(tplName, rootMap, isCustomTplNeeded);
        rootMap.put("background_tpl", backGroundTpl);
    	String templateHtml = null;
    	StringWriter swriter = new StringWriter();
    	// Renders the whole page into a buffer first and then appends it to the response; a
    	// TemplateException is wrapped so the method still throws only IOException.
    	try {
			template.process(rootMap, swriter);
			templateHtml = swriter.toString();
			response.getWriter().append(templateHtml);
	    } 
	    catch (TemplateException te) {
			throw new IOException(te);
		}
		finally {
			// A failure to close the buffer is only logged, so it never replaces the response or
			// an exception already thrown.
			try {
				swriter.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.WARNING, null, e);
			}
		}
    }

    /**
     * Returns "" for null and the trimmed value otherwise, so "  x " becomes "x".
     */
    public String nullCheck(String valueInput) {
        return valueInput != null ? valueInput.trim() : "";
    }
    
    /**
     * Returns the rendered HTML, or null when every attempt fails; errors are logged rather than
     * thrown, so callers must accept a null result.
     */
    public static String processTemplate(String templateName, Map<String, Object> rootMap, boolean isCustomNeeded) {
    	StringWriter swriter = new StringWriter();
    	String templateHtml = null;
        try {
            Template freeMarkerTemplate = null;
            // A new Configuration is built on every call for the custom path, so templates from
            // the screen loader are not cached between calls.
            Configuration config = new Configuration();
            config.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
            config.setLocalizedLookup(false);
            if (isCustomNeeded) {
                // Any exception from the custom loader or its rendering is logged here and leaves
                // templateHtml null, which sends control to the file-based fallback below.
                ScreenTemplateLoader stl = new ScreenTemplateLoader(null, "AaaServer", null);
                config.setTemplateLoader(stl);
                try {
                    freeMarkerTemplate = config.getTemplate(templateName);
                    if(freeMarkerTemplate != null) {
                        freeMarkerTemplate.process(rootMap, swriter);
                        templateHtml = swriter.toString();
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while fetching custom templates.",e);
                }
	      }
	      // Reached when no custom template was wanted, the loader returned no template, or
	      // rendering failed; the same template name is then resolved to a file path and rendered
	      // with the shared configuration.
	      if (templateHtml == null) {
              String screenPath = APIConsoleUtil.getTemplatePath(templateName);
              Locale locale = I18NUtil.getLocale();
	          Template template = fileSpecificFTLConfdev.getTemplate(screenPath, locale);
	          template.process(rootMap, swriter);
	          templateHtml = swriter.toString();
	      }
        }
        catch (Exception te) {
            LOGGER.log(Level.SEVERE, "Exception occured.",te);
        }
        finally {
            // Closing the StringWriter happens whether or not rendering succeeded; a failure to
            // close is only logged.
            try {
            	swriter.close();
            }
            catch (Exception e) {
                LOGGER.log(Level.WARNING, null, e);
            }
        }
        return templateHtml;
    }
}
