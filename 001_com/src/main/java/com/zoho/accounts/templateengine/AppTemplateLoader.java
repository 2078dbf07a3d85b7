/*
 * Loads FreeMarker template sources for one app from app resources. Each fetched template object
 * is memoized in a static map keyed name_app, and its text goes into the inherited string-template
 * store before the lookup is handed to that store. getTPLConfiguration builds a Configuration
 * wired to a new loader on every call. clearCache replaces the shared map, so later lookups fetch
 * again.
 */
package com.zoho.accounts.templateengine;

import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.I18NUtil;

import freemarker.cache.StringTemplateLoader;
import freemarker.template.Configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppTemplateLoader extends StringTemplateLoader {

	private static final Logger LOGGER = Logger.getLogger(AppTemplateLoader.class.getName());
	
	private String appName=null;

	/**
	 * Shared by loaders of every app. When a fetch returns nothing, null is stored, and
	 * containsKey still treats that entry as cached.
	 */
	public static Map<String, AppResourceProto.App.AppTemplate> appTemplateCache = new HashMap<>();
	
	public AppTemplateLoader(String appName) 
	{		
		this.appName = appName;
	}

	/**
	 * App templates are kept per app alone; the org's own templates are read apart
	 * (OrgRefI18NDirectiveModel.getOrgTemplate), so zaid and isOrgUser don't change the lookup.
	 */
	public AppTemplateLoader(String appName, String zaid, boolean isOrgUser)
	{
		this(appName);
	}
	
	
	@Override
	public Object findTemplateSource(String name) 
	{
			
		try {	
			// Because && binds tighter than ||, the cache path runs in two cases: the entry exists
			// and development mode is off, or the app is AaaServer. Otherwise every lookup fetches
			// again.
			if(appTemplateCache.containsKey(name+"_"+appName)&&!AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue() || "AaaServer".equalsIgnoreCase(appName)){
				
				AppResourceProto.App.AppTemplate template=getApptemplate(name, appName);
				if(template!=null) {
					putTemplate(name, template.getTemplate());
				}
			}
			else {
				
				// Also requests the mail template properties sub-resource. The result is stored in
				// the cache even when it is null.
				AppResourceProto.App.AppTemplate templateObj =AppResource.getAppTemplateURI(appName,name).addSubResource(AppResource.RESOURCE.MAILTEMPLATEPROPS.table()).GET();
				putAppTemplate(name,templateObj);
				if(templateObj!=null) {
					putTemplate(name, templateObj.getTemplate()); 	
				}
			}
			// Returns whatever the string store holds for this name. That can be text registered
			// by an earlier call when this lookup found nothing.
			return super.findTemplateSource(name);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, null, e);
			return null;
		}
	}

	
	public static Configuration getTPLConfiguration(String appName) {
		
		Configuration templateConfig = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
		templateConfig.setLocalizedLookup(false);
		templateConfig.setLocale(I18NUtil.getDefaultLocale());
		templateConfig.setTemplateExceptionHandler(new TemplateLoader.TemplateExceptionHandler());
		templateConfig.setTemplateLoader(new AppTemplateLoader(appName));
		if (AccountsConfiguration.IS_DEVELOPMENT_MODE.toBooleanValue()) 
		{
			// 432000000 ms is five days between update checks on a cached template.
			templateConfig.setTemplateUpdateDelayMilliseconds(432000000L);
		}
		return templateConfig;
	}
	

	public AppResourceProto.App.AppTemplate getApptemplate(String templateName,String appName) {
		
		return appTemplateCache.get(templateName+"_"+appName);
	}

	
	public void putAppTemplate(String key, AppResourceProto.App.AppTemplate value) {
		
		appTemplateCache.put(key+"_"+appName, value);
	}
	
	public static void clearCache(){
	
		appTemplateCache = new HashMap<String, AppResourceProto.App.AppTemplate>();
	}
}
