/*
 * Supplies each service's translated attribute map to the i18n directive. It fetches the entries
 * from app resources for one locale and memoizes them in a static map that all instances share.
 * When a locale has no entries, the lookup falls back from language_country to the bare language
 * and then to the default locale. clearCache replaces the whole map.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResource;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppI18NDirectiveModel extends DirectiveModel{
	
	/**
	 * Keyed by constructCacheKey, so every service and locale shares this one map. A stored null
	 * still counts as a hit for containsKey, so it is returned without a new fetch.
	 */
	protected static HashMap<String, Map<String, String>> I18nsMap = new HashMap<String, Map<String,String>>();
	private static final Logger LOGGER = Logger.getLogger(AppI18NDirectiveModel.class.getName());
	
	public AppI18NDirectiveModel(String serviceName) {
		super(serviceName);
	}

	@Override
	public Map<String, String> getAttributesMap(Locale locale) {
		
		String cacheKey = constructCacheKey(locale);
        if (I18nsMap.containsKey(cacheKey)) {
            return I18nsMap.get(cacheKey);
        }
        else {
        	
            Map<String, String> i18nMap = null;
              
			try {
				AppResourceProto.App.AppLanguages.AppI18n[] i18ns = AppResource.getAppI18nURI(getServiceName(),I18NUtil.getLanguageCode(locale.getLanguage(), locale.getCountry())).GETS();
				// A miss for fr_CA retries with fr. A miss for fr retries with the default locale,
				// unless that is also French, in which case the result is null. Each recursive
				// call stores its own key as well.
				if (i18ns != null) {
		
					i18nMap = new HashMap<String, String>(i18ns.length);
					for (AppResourceProto.App.AppLanguages.AppI18n i18n : i18ns) {
						i18nMap.put(i18n.getI18NAttributeName(), i18n.getI18NAttributeValue());
					}
				}
				else if (Util.isValid(locale.getCountry())) {
					i18nMap = getAttributesMap(new Locale(locale.getLanguage()));
				}
				else {
					i18nMap = locale.getLanguage().equals(I18NUtil.getDefaultLocale().getLanguage()) ? null : getAttributesMap(I18NUtil.getDefaultLocale());    
				}
			} catch (ResourceException e) {
				
				LOGGER.log(Level.WARNING, null, e);
			}finally {
					
				// Runs after a ResourceException too. A failed fetch therefore stores null, and
				// later calls return that null until clearCache runs.
				I18nsMap.put(cacheKey,i18nMap);
            }
            return i18nMap;
        }
	}

	public String constructCacheKey(Locale locale) {


        return "app18n_" + getServiceName() + "_" + locale.toString();
    }
	public static void clearCache(){
		I18nsMap = new HashMap<String, Map<String,String>>();
	}
	
}
