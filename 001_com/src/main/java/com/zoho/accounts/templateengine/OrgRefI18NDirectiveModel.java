/*
 * Chooses and backs a template directive model that resolves org-specific i18n messages and custom
 * templates through the Accounts resource API. getInstance picks the model for a user.
 * getAttributesMap loads one locale's attribute map per zaid/zaaid pair, falling back from
 * language_country to language to the default locale, and stores each answer, null included, in a
 * per-instance map. getOrgI18NValue formats a message from that map or falls back to the bundled
 * messages, while custom templates sit in a shared static LRU cache keyed "zaid_name".
 */
package com.zoho.accounts.templateengine;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.Accounts;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsProto;
import com.zoho.accounts.AccountsProto.Account.AppAccount.Lang.I18n;
import com.zoho.accounts.AccountsProto.Account.AppAccount.Template;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.phone.SMSUtil;
import com.zoho.resource.Criteria;
import com.zoho.resource.ResourceException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OrgRefI18NDirectiveModel extends DirectiveModel{
	
	/**
	 * Keyed by constructCacheKey. A stored null counts as a cached miss, because lookups test
	 * containsKey rather than the value.
	 */
	private HashMap<String, Map<String, String>> i18nMap = new HashMap<String, Map<String, String>>();

	private static LRUCacheMap<String, Template> templateCache = new LRUCacheMap<>(20, 5, 1, TimeUnit.HOURS);

	private static final java.util.logging.Logger LOGGER = Logger.getLogger(OrgRefI18NDirectiveModel.class.getName());
	
	protected OrgRefI18NDirectiveModel(Template template) {
		super(template);
	}

	protected OrgRefI18NDirectiveModel(boolean ignoreDb) {
		super(ignoreDb);
	}

	protected OrgRefI18NDirectiveModel(String zaid, String zaaid) {
		super(zaid, zaaid);
	}

	/**
	 * A null or non-org user, or a failed AaaServer app-account fetch, gets an ignore-DB
	 * I18NDirectiveModel. The zaid "referenceaccount" gets an I18NDirectiveModel bound to its ids,
	 * and any other org gets this class.
	 */
	public static OrgRefI18NDirectiveModel getInstance(User user){
		
		if(!(user != null && user.isOrgUser())){
			return new I18NDirectiveModel(true);
		}

		AccountsProto.Account.AppAccount app = null;
		try {
			app = Accounts.getAppAccountURI(user.getZaid()).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().GET();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while fetching appaccount using zaid ", e);
		}
		if(app != null){
			if("referenceaccount".equalsIgnoreCase(user.getZaid())){
				return new I18NDirectiveModel(user.getZaid(), app.getZaaid());
			}
			return new OrgRefI18NDirectiveModel(user.getZaid(), app.getZaaid());
		}
		return new I18NDirectiveModel(true);
	}

	public static Template getOrgCustomTemplate(String zaid, String name, boolean isOrgAccountUser) {
        Template template = null;

		// Only names in the configured list are served per org. On a cache miss the DB result,
		// even null, is stored under the same "zaid_name" key that getOrgTemplate reads.
		if(isOrgAccountUser && AccountsConfiguration.ORG_CUSTOM_TEMPLATES.checkCommaSpearatedList(name,false) && zaid != null) {
			template = getOrgTemplate(zaid, name);
			if(template == null) {
				try {
					template = Accounts.getTemplateURI(zaid, "_@DOUBLE_SLASH@", name).getQueryString().setCriteria(new Criteria(Accounts.RESOURCE.APPACCOUNT.APP_NAME, "AaaServer")).build().GET();
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING, "Exception while getting template from DB", e);
				}
				String tplNameInCache = zaid+"_"+name;
				putOrgTemplate(tplNameInCache, template);
			}
		}
        return template;
    }

	public static void putOrgTemplate(String templateName, Template template) {
		templateCache.put(templateName, template);
    }

	public static Template getOrgTemplate(String zaid, String templateName) {
		return templateCache.get(zaid+"_"+templateName);
    }

	public static void clearTemplateCache() {
		templateCache = new LRUCacheMap<>(20, 5, 1, TimeUnit.HOURS);
	}

	@Override
	public Map<String, String> getAttributesMap(Locale locale) {
		if (isIgnoreDB()) {
			return null;
		}
		// The locale-less key marks an org with no i18n data at all; once it is stored, every
		// locale returns its null at once.
		String cacheKey = constructCacheKey(null);
		if(!i18nMap.containsKey(cacheKey)){
			cacheKey = constructCacheKey(locale);
			if (i18nMap.containsKey(cacheKey)) {
				return i18nMap.get(cacheKey);
			}else{
				Map<String, String> tempI18NMap = null;
				try {
					I18n[] i18ns = Accounts.getI18nURI(getZaid(), getZaaid(), I18NUtil.getLanguageCode(locale.getLanguage(), locale.getCountry())).GETS();
					if(i18ns != null){
						tempI18NMap = new HashMap<String, String>(i18ns.length);
						for (I18n i18n : i18ns) {
							tempI18NMap.put(i18n.getI18NAttributeName(), i18n.getI18NAttributeValue());
						}
					}else{
						// With no rows for this language code, the base entry tells "org has no
						// i18n" apart from "language missing". The first is cached under the
						// locale-less key; the second recurses, e.g. fr_CA to fr to the default
						// locale, and ends in null once it reaches the default language.
						I18n i18n = Accounts.getI18nURI(getZaid(), getZaaid(), "_@DOUBLE_SLASH@").GET();
						if (i18n == null) {
							cacheKey = constructCacheKey(null);
						}else{
							if(Util.isValid(locale.getCountry())){
								tempI18NMap = getAttributesMap(new Locale(locale.getLanguage()));
							}else{
								tempI18NMap = (locale.getLanguage().equals(I18NUtil.getDefaultLocale().getLanguage())) ? null : getAttributesMap(I18NUtil.getDefaultLocale());
							}
						}
					}
				} catch (ResourceException e) {
					LOGGER.log(Level.WARNING, null, e);
					return tempI18NMap;
				}finally{
					// This also runs after an exception, so a failed fetch is cached as null and
					// this instance does not retry it.
					i18nMap.put(cacheKey, tempI18NMap);
				}
				return tempI18NMap;
			}
		}else{
			return i18nMap.get(cacheKey);
		}
	}

	public String constructCacheKey(Locale locale){
		String key = getZaid() + "_" + getZaaid();
		// E.g. zaid "z1", zaaid "a1" and Locale fr_CA give "z1_a1_fr_CA".
		return locale != null ? key + "_"+ locale.toString(): key;
	}

	public String getOrgI18NValue(Locale locale, String key, Object... params){
		if (!IAMUtil.isValid(key)) {
			return null;
		} else {
			Map<String, String> i18NMap = getAttributesMap(locale);
			if (i18NMap != null) {
				String message	= i18NMap.get(key);
				if (IAMUtil.isValid(message)) {
					MessageFormat formatter = new MessageFormat("");
					formatter.setLocale(locale);
					formatter.applyPattern(message);
					String msg = formatter.format(params);
					if(msg != null && !msg.trim().isEmpty()){
						// Apostrophes in the formatted output become the HTML entity, so a
						// parameter "team's" ends up as "team&#39;s".
						msg  =  msg.replaceAll("\'","&#39;");
					}
					return msg;
				}
			}
		}

		// Reached when there is no org map or the key has no valid message; the locale is mapped
		// through SMSUtil before the shared bundle lookup.
		return I18NUtil.getMessage(SMSUtil.getSMSSupportedLocale(locale.toString()),key, params);
	}

}
