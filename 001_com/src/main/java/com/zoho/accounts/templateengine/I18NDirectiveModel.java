/*
 * Supplies per-account translated attribute maps to the i18n directive. The entries are read from
 * the account's language resources by zaid and zaaid and memoized in a static map that all
 * instances share. A missing locale falls back from language_country to the bare language and then
 * to the default locale. clearCache drops every entry.
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.ResourceException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class I18NDirectiveModel extends OrgRefI18NDirectiveModel {

	/**
	 * Keys are zaid_zaaid_locale, built by constructCacheKey. A stored null still counts as a hit
	 * and is returned without a fetch.
	 */
	protected static HashMap<String, Map<String, String>> idVsI18ns = new HashMap<String, Map<String,String>>();
	
	private static final Logger LOGGER = Logger.getLogger(I18NDirectiveModel.class.getName());
	
	public I18NDirectiveModel(AccountsProto.Account.AppAccount.Template template) {
		super(template);
	}

	public I18NDirectiveModel(String zaid, String zaaid) {
		super(zaid, zaaid);
	}
	
	public I18NDirectiveModel(boolean ignoreDb) 
	{
		super(ignoreDb);
	}

	@Override
	public Map<String, String> getAttributesMap(Locale locale) {
		
		String cacheKey = constructCacheKey(locale);
        if (idVsI18ns.containsKey(cacheKey)) {
            return idVsI18ns.get(cacheKey);
        }
        else {
            Map<String, String> i18nMap = null;
            try {
            	
            	// When the database is ignored, nothing is fetched, yet the null result is still
            	// cached under this key.
            	if(!isIgnoreDB()) {
            			
            		AccountsProto.Account.AppAccount.Lang.I18n[] i18ns = Accounts.getI18nURI(getZaid(), getZaaid(),I18NUtil.getLanguageCode(locale.getLanguage(), locale.getCountry())).GETS();
    				if (i18ns != null) {
    		
    					i18nMap = new HashMap<String, String>(i18ns.length);
    					for (AccountsProto.Account.AppAccount.Lang.I18n i18n : i18ns) {
    						i18nMap.put(i18n.getI18NAttributeName(), i18n.getI18NAttributeValue());
    					}
    				}
    				else if (Util.isValid(locale.getCountry())) {
    					// Each recursive step caches its own key too. If en_GB has no entries and
    					// en does, the en map is stored under both keys.
    					i18nMap = getAttributesMap(new Locale(locale.getLanguage()));
    				}
    				else {
    					i18nMap = locale.getLanguage().equals(I18NUtil.getDefaultLocale().getLanguage()) ? null : getAttributesMap(I18NUtil.getDefaultLocale());    
    				}	
            	}
			} catch (ResourceException e) {
				
				LOGGER.log(Level.WARNING, null, e);
			}finally 
			{
					
				// Also runs on a ResourceException and stores null, so the failed fetch is not
				// retried until clearCache.
				idVsI18ns.put(cacheKey,i18nMap);
            }
            return i18nMap;
        }
	}

	public String constructCacheKey(Locale locale) {

        return getZaid() + "_" + getZaaid() + "_" + locale.toString();
    }
	public static void clearCache()
	{
		idVsI18ns = new HashMap<String, Map<String,String>>();
	}
}
