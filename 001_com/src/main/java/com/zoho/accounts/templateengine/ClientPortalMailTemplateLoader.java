/*
 * Resolves client-portal mail templates by prefixing the name with client_. The account's
 * customized template is tried first, then the app's stored template. A customized hit is also
 * kept in a per-instance map under zaid_zaaid_name, which getTemplate reads. App templates go into
 * a static map keyed app_name that all instances share. Whatever text is found is registered in
 * the inherited string store, which then serves the source.
 */
package com.zoho.accounts.templateengine;

import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;

import freemarker.cache.StringTemplateLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class is to load mail template of client portal customized apps as per hierarchy
 *  1. In Aaaserver DB  ( Customized Templates )
 *  2. In default app template table in DB 
 * 
 */
public class ClientPortalMailTemplateLoader extends StringTemplateLoader {

	private static final Logger LOGGER = Logger.getLogger(ClientPortalMailTemplateLoader.class.getName());

	private String appName = null;
	private String zaid = null;
	private String zaaid = null;
	/**
	 * Keyed appName_templateName, the reverse of AppTemplateLoader's order. Only non-null fetch
	 * results are stored here.
	 */
	private static Map<String, AppResourceProto.App.AppTemplate> appTemplateCache = new HashMap<>();

    /**
     * Belongs to this loader alone. findTemplateSource fills it and getTemplate reads it, both
     * using the zaid_zaaid_templateName key.
     */
    private Map<String, AccountsProto.Account.AppAccount.Template> templateCache = new HashMap<>();

	public ClientPortalMailTemplateLoader(String zaid, String zaaid, String appName) {
		this.zaid=zaid;
		this.zaaid=zaaid;
		this.appName = appName;
	}

	@Override
	public Object findTemplateSource(String name) {
		try {
			String templateName = "client_" + name;

			// check for the customized template of the app account
			AccountsProto.Account.AppAccount.Template template = null;
			// A customization is looked up only when both ids are set; otherwise the search goes
			// straight to the app template.
			if(zaid!=null && zaaid!=null) {

				template = Accounts.getTemplateURI(zaid, zaaid, templateName).GET();
				if (template != null) {
					String tplNameInCache = zaid +"_"+ zaaid +"_"+templateName;
					putTemplate(tplNameInCache, template);
					putTemplate(templateName, template.getTemplateHtml());
					return super.findTemplateSource(templateName);
				}
			}

			// check from template in aaaserver db table AppTemplate with service app
			AppResourceProto.App.AppTemplate appTemplate = null;
			// Precedence as in AppTemplateLoader: a cached entry is used when development mode is
			// off. AaaServer reads only from the cache and registers nothing when the entry is
			// missing.
			if (appTemplateCache.containsKey(appName + "_" + templateName) && !AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue() || "AaaServer".equalsIgnoreCase(appName)) {
				appTemplate = getAppTemplate(templateName, appName);
				if (appTemplate != null) {
					putTemplate(templateName, appTemplate.getTemplate());
				}
			}
			else {
				appTemplate = AppResource.getAppTemplateURI(appName,templateName).addSubResource(AppResource.RESOURCE.MAILTEMPLATEPROPS.table()).GET();
				if(appTemplate!=null) {
					putAppTemplate(templateName, appTemplate);
					putTemplate(templateName, appTemplate.getTemplate());
				}
			}
			// When neither source yields text, this returns whatever the string store already
			// holds for templateName, possibly from an earlier call.
			return super.findTemplateSource(templateName);
		} 
		catch (Exception e) {

			LOGGER.log(Level.WARNING, null, e);
			return null;
		} 
	}

	/**
	 * Overloads the inherited text form. This version stores the proto object in templateCache,
	 * not in the FreeMarker string store.
	 */
	public void putTemplate(String templateName, AccountsProto.Account.AppAccount.Template template) {

		templateCache.put(templateName, template);
	}

	public AccountsProto.Account.AppAccount.Template getTemplate(String zaid, String zaaid, String templateName) {

		return templateCache.get( zaid+ "_" + zaaid + "_" + templateName);
	}

	private void putAppTemplate(String templateName ,AppResourceProto.App.AppTemplate template){
		appTemplateCache.put(appName + "_" + templateName, template);
	}

	public static AppResourceProto.App.AppTemplate getAppTemplate(String templateName,String appName){
		return appTemplateCache.get(appName + "_" + templateName);
	}

	public static void clearAppTemplateCache() {
		appTemplateCache = new HashMap<>();
	}
}
