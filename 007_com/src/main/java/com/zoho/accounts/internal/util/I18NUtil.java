/*
 * Resolves a Locale for the current user or request and looks up localized strings in resource
 * bundles, formatting them with MessageFormat. initSupportedLanguages must run before any locale
 * lookup, because it fills localeCache and defaultLanguage, which the getLocale overloads and
 * getSupportedLanguage read. Message lookups go through getMessageWithFallback, which tries the
 * given locale, then the default locale, then fills rebranding placeholders. Public getMessage
 * overloads turn a miss into "???key???", and getExceptionMessage uses isValidI18NMessage on that
 * marker to fall back from a use-case key to a generic error key.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.ResourceException;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.yaml.snakeyaml.Yaml;

public class I18NUtil 
{
	private static final Logger LOGGER = Logger.getLogger(I18NUtil.class.getName());

	private static String defaultLanguage = "en";
	/**
	 * Keyed by each configured language string exactly as listed; most lookups lowercase their
	 * argument before checking it.
	 */
	private static Map<String, Locale> localeCache = null;
	private static List<String> allSupportedLanguages = null;
 
	/**
	 * Maps an old message key to the key that replaces it; getRawI18NMessage swaps the key before
	 * any bundle lookup. The static block replaces it with the YAML's backCompatKeys section.
	 */
	private static HashMap<String, String> i18nBackCompatKeys = new HashMap<String, String>();
	
	/**
	 * Holds "bundleName-localeString" entries for which getBundle threw MissingResourceException,
	 * so later lookups for that bundle and locale skip the load.
	 */
	private static List<String> dontHaveLocale = new ArrayList<String>();
	
    static
    {
    	FileInputStream fs =null;
    	
    	try {
        	String configFilePath = Main.confPath + File.separator + "Accounts/i18nconfig.yml";
            fs = new FileInputStream(configFilePath);  
            Yaml yaml = new Yaml();  
            
            // Expects a top-level YAML map whose values are string-to-string maps; the cast is
            // unchecked.
            Map<String, HashMap<String, String>> config =   (Map<String, HashMap<String, String>>) yaml.load(fs);

            i18nBackCompatKeys = config.get("backCompatKeys");
        } 
        catch(Exception e) 
        {
            // A missing or unparsable file is only logged, so the class still loads and the alias
            // map stays empty.
            LOGGER.log(Level.SEVERE, "File loading issue", e);
        } finally {	        		
        	try {
	    		if(fs != null) { fs.close(); }
    		} catch (Exception e) {
    			LOGGER.log(Level.SEVERE, "IOException occured while closing File input stream", e);
    		}
        }
    }
    
    
	public static void initSupportedLanguages()
	{
	    // The Accounts list comes first, so its first entry becomes the default language; if both
	    // lists are empty, get(0) throws and localeCache keeps its previous value.
	    allSupportedLanguages = new ArrayList<String>(AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.valueList);
		allSupportedLanguages.addAll(AccountsConfiguration.SUPPORTED_LANGUAGES.valueList);
	    allSupportedLanguages = Collections.unmodifiableList(allSupportedLanguages);
	    
	    defaultLanguage = allSupportedLanguages.get(0);
		
	    Map<String, Locale> map = new HashMap<>();
		for(String language : allSupportedLanguages)
		{
			// "en_US" splits into two parts and gives Locale("en","US"), "ja_JP_JP" gives a
			// three-part Locale, and anything else, including four or more parts, is used whole as
			// the language.
			String[] languageDetails = language.split("_");
			if(languageDetails.length == 3) {
				Locale locale = new Locale(languageDetails[0], languageDetails[1], languageDetails[2]);
				map.put(language, locale);
			}
			else if(languageDetails.length == 2) {
				Locale locale = new Locale(languageDetails[0], languageDetails[1]);
				map.put(language, locale);
			}
			else
			{
				Locale locale = new Locale(language);
				map.put(language, locale);
			}
		}

	    if(!map.containsKey(getDefaultLanguage()))
	    {
	    	Locale locale = new Locale(getDefaultLanguage());
	    	map.put(getDefaultLanguage(), locale);
	    }

	    // The map is assigned only after it is complete.
	    localeCache = map;
		
		LOGGER.log(Level.FINE, "I18N loaded, Default Language : {0}, Supported : {1}", new Object[] {defaultLanguage, localeCache});
	}
	
	
	public static String getDefaultLanguage()
	{
		return defaultLanguage;
	}
	
	
	public static Locale getDefaultLocale()
	{
		// i.e getDefaultLocale() equivalent to getLocale(getDefaultLanguage()), so send locale cache directly
		return localeCache.get(getDefaultLanguage());
	}

	
	public static Locale getLocale()
	{
		return getLocale(IAMUtil.getCurrentUser());
	}
	
	
	public static Locale getLocale(User user)
	{
		return getLocale(IAMUtil.getCurrentRequest(), user);
	}
	
	
	/**
	 * Precedence: the user's language (with variant if set) when its lowercase form is cached,
	 * then the "service_language" request attribute, then the same-named parameter, then the
	 * request's own locale; with no user match and no request, the internal Util default language.
	 */
	public static Locale getLocale(HttpServletRequest request, User user)
	{
		if(user != null && IAMUtil.isValid(user.getLanguage()) && localeCache.containsKey(user.getLanguage().toLowerCase()))
		{
			if(IAMUtil.isValid(user.getLanguageVariant()))
				return getLocale(user.getLanguage(), user.getLanguageVariant());
			return getLocale(user.getLanguage());
		}
		
		if(request != null)
		{
			String language = (String)request.getAttribute("service_language");
			if(!IAMUtil.isValid(language))
			{
				language = request.getParameter("service_language");
			}
			if(IAMUtil.isValid(language) && localeCache.containsKey(language.toLowerCase()))
				return getLocale(language);
			// The request locale string such as "fr_FR" goes through getLocale(String), which
			// builds an uncached Locale when the cache misses.
			return getLocale(request.getLocale().toString());
		}
		
		return getLocale(com.adventnet.iam.internal.Util.getDefaultLanguage());
	}
	
	
	/**
	 * On a cache miss, "pt-BR" splits on "-" into two parts and returns new Locale("pt","BR");
	 * "de" stays one part under both splits and falls through to the default locale. Locales built
	 * here are not added to the cache.
	 */
	public static Locale getLocale(String language)
	{
		if(!com.adventnet.iam.internal.Util.isValid(language))
			return getDefaultLocale();
		
		if(!localeCache.containsKey(language.toLowerCase()))
		{
			String s[] = language.split("-");
			if(s.length == 1) {
				s = language.split("_");
			}
			if(s.length == 3) {
				return new Locale(s[0], s[1], s[2]);
			}
			else if(s.length == 2) {
				return new Locale(s[0], s[1]);
			}
		}
		return localeCache.containsKey(language.toLowerCase())?localeCache.get(language.toLowerCase()):getDefaultLocale();
	}
	
	
	public static Locale getLocale(String language, String variant)
	{
		// The combined code is lowercased for lookup: ("zh","cn") gives "zh_cn"; the plain
		// language fallback is checked without lowercasing.
		String languageWithVariant = getLanguageCode(language, variant, true).toLowerCase();
		return localeCache.containsKey(languageWithVariant)?localeCache.get(languageWithVariant):
												localeCache.containsKey(language)?localeCache.get(language):getDefaultLocale();
	}
	
	
	/**
	 * Looks in I18NCustomResources first and then I18NResources, so a key missing from the custom
	 * bundle still resolves from the general one; returns null only when neither yields it.
	 */
	private static String getRawI18NMessage(Locale locale, boolean encodeForHTML, String key, Object ... params)
	{
		ResourceBundle rb=null;
		String message = null;
		
		String currentLocaleStr = locale.toString();
		
		if(i18nBackCompatKeys.get(key) != null) {
			key = i18nBackCompatKeys.get(key);
		}
		
		if(!dontHaveLocale.contains("I18NCustomResources-"+currentLocaleStr))
		{
			try {
				rb = ResourceBundle.getBundle(Main.resourcePackagePrefix+"I18NCustomResources",locale);
				
				try
				{
					// getString throws for an absent key; that is treated as a miss so the second
					// bundle is tried.
					message = rb.getString(key);
				}catch(Exception e)
				{
					message = null;
				}
			}catch(Exception e)
			{
				if(e instanceof MissingResourceException) {
					dontHaveLocale.add("I18NCustomResources-"+currentLocaleStr);
				}
				else {
					LOGGER.log(Level.SEVERE, "Exception while loading resource bundel for I18NCustomResources", e);
				}
				message = null;
			}
		}
		if(message == null && !dontHaveLocale.contains("I18NResources-"+currentLocaleStr))
		{
			try
			{
				rb = ResourceBundle.getBundle(Main.resourcePackagePrefix+"I18NResources",locale);
				
				try
				{
					message = rb.getString(key);
				}catch(Exception E)
				{
					message = null;
				}
			}catch(Exception e)
			{
				if(e instanceof MissingResourceException) {
					dontHaveLocale.add("I18NResources-"+currentLocaleStr);
				}
				message = null;
			}
		}
		
		if(message == null)
		{
			return null;
		}

		// Placeholders are filled from params, so pattern "Hi {0}" with params {"A"} gives "Hi A";
		// single quotes in the pattern act as quoting characters.
		MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(locale);
		formatter.applyPattern(message);
		String msg = formatter.format(params);
		if (encodeForHTML) 
		{
			// Only single quotes are encoded for HTML
			if (msg != null && !msg.trim().isEmpty()) {
				// Runs after formatting, so quotes coming from params are encoded too.
				msg = msg.replaceAll("'", "&#39;");
			}
		}
		return msg;
	}
	

	public static String getMessage(User user, String key, Object ... params) 
	{
		return getMessage(getLocale(user), key, params);
	}
	

	public static String getMessage(String key, Object ... params) 
	{
		return getMessage(getLocale(), key, params);
	}


	public static String getMessage(HttpServletRequest request, String key, Object ... params) 
	{
		return getMessage(getLocale(request, IAMUtil.getCurrentUser()), key, params);
	}
	
	
	public static String getUnencodedMessage(String key, Object ... params) 
	{
		return getMessage(getLocale(), false, key, params);
	}

	
	public static String getMessage(Locale locale, boolean encodeForHTML, String key, Object ... params) 
	{
		String msg = getMessageWithFallback(locale, encodeForHTML, key, params);

		if (msg == null) {
			// This marker is what isValidI18NMessage compares against.
			msg = "???" + key + "???";
		}

		return msg;
	}
	
	public static String getICRESTFromatMessage(Locale locale, String key, Object ... params)
	{
		String msg = getMessageWithFallback(locale, true, key, params);

		if (msg == null)
		{
			// A miss returns the key itself rather than the "???" marker.
			msg = key;
		}
		return msg;
	}
	
	public static String getMessageOrDefaultWithLocale(Locale locale, String key, String defaultValue)
	{
		// No params are passed, so any "{0}" placeholder is left in the text as written.
		String msg = getMessageWithFallback(locale, true, key);
		return msg != null? msg : defaultValue;
	}

	private static String getMessageWithFallback(Locale locale, boolean encodeForHTML, String key, Object ... params) {
		String msg = getRawI18NMessage(locale, encodeForHTML, key, params);
		if (msg == null) {
			msg = getRawI18NMessage(getDefaultLocale(), encodeForHTML, key, params);
		}
		
      	// Placeholder substitution runs once, on whichever lookup succeeded.
      	return msg != null? replacePartnerName(msg) : null;
    }

	/**
	 * Each String.replace swaps every occurrence of its placeholder.
	 */
	private static String replacePartnerName(String msg) {
		if (msg.indexOf("$REBRAND_PARTNER_NAME") != -1) {
			msg = msg.replace("$REBRAND_PARTNER_NAME", com.adventnet.iam.internal.Util.getDefaultPartnerName());
		}
		
		if (msg.indexOf("$REBRAND_PARTNER_DOMAIN") != -1) {
			msg = msg.replace("$REBRAND_PARTNER_DOMAIN", com.adventnet.iam.internal.Util.getDefaultPartnerDomain());
		}

		if (msg.indexOf("$REBRAND_ONEAUTH_NAME") != -1) {
			msg = msg.replace("$REBRAND_ONEAUTH_NAME", com.adventnet.iam.internal.Util.getDefaultOneauthName());
		}

		if(msg.indexOf("$EMAIL_REGEX") != -1) {
			// The marker is removed and extra text is appended to the end of the message.
			msg = msg.replace("$EMAIL_REGEX", "");
			boolean isClientPortal = ClientPortalUtil.isClientServer();
			String helpDoc = AccountsConfiguration.getConfiguration("email.validation.help.doc", "https://help.example/kb/accounts/email-address-validation#syntax");
			// The plain-text message is used on a client-portal server or when neither Util
			// deployment check holds; otherwise an HTML link to the configured help document is
			// appended.
			if(isClientPortal || (!com.adventnet.iam.internal.Util.isZoho() && !com.adventnet.iam.internal.Util.isZohoCN()))
			{
				// These nested lookups use the current user's locale, not the locale of the outer
				// message, and pass through this method again.
				msg = msg + getMessage("IAM.NEW.EMAIL.ERROR.INVALID.CP");
			}
			else{
				msg = msg + "<a href=" + helpDoc + " style=\"color:#2696eb;text-decoration:none;cursor:pointer;\" target=\"_blank\" rel=\"noreferrer\">" + getMessage("IAM.TFA.LEARN.MORE") + "</a>";
			}
		}

		return msg;
	}
	
	
	public static String getMessage(Locale locale, String key, Object ... params) 
	{
		return getMessage(locale, true, key, params);
	}
	
	
	public static String getMessageOrDefault(String key, String defaultValue)
	{
		return getMessageOrDefaultWithLocale(getLocale(), key, defaultValue);
	}

	
	/**
	 * Uses the current locale; a missing key maps to its "???key???" marker, and a repeated key
	 * just writes the same entry again.
	 */
	public static Map<String, String> getMessages(String ... keys)
	{
		Map<String, String> messages = new HashMap<String, String>(keys.length);
		for(String key : keys)
		{
			messages.put(key, getMessage(key));
		}
		return messages;
	}
	
	
	public static String getSupportedLanguage(String language, String variant)
	{
		// Unlike getLocale(String,String), the code is not lowercased: ("zh","cn") is checked as
		// "zh_CN".
		String languageWithVariant = getLanguageCode(language, variant, true);
		if(localeCache.containsKey(languageWithVariant))
		{
			return languageWithVariant;
		}
		else if(localeCache.containsKey(language))
		{
			return language;
		}
		else
			return getDefaultLanguage();
	}
	
	
	public static String getAccountsI18NSupportedLanguage(String language) 
	{
		if(!IAMUtil.isValid(language) || language.trim().isEmpty()) {
			return defaultLanguage;
		}
		
		// Input is lowercased first; "fr_ca" falls back to "fr" when only "fr" is accepted, while
		// hyphenated "en-us" stays one part and gets the default.
		language = language.toLowerCase();
		if(AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.checkCommaSpearatedList(language, false)) {
			return language;
		}
		
		String s[] = language.split("_");
		
		if(s.length == 2 && AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.checkCommaSpearatedList(s[0], false)) {
			return s[0];
		}
		
		return defaultLanguage;
	}
	
	
	public static Locale getAccountsI18NSupportedLocale(String language) 
	{
		return getLocale(getAccountsI18NSupportedLanguage(language));
	}
	
	
	public static List<String> getAllSupportedLanguages()
	{
		return allSupportedLanguages;
	}

	
	public static String getExceptionMessage(Exception ex, String useCase, Object ... params)
	{
		// A non-ResourceException gives an empty code, so the keys tried end in "." or are just
		// the prefix.
		String errorCode = ex instanceof ResourceException? ((ResourceException) ex).getErrorCodeObj().getErrorCode() : "";
		String msg = getExceptionMessage(errorCode, useCase, params);
		
		if(msg == null)
		{
			LOGGER.log(Level.SEVERE, "I18N for the key is not available : (usercase : {0}, errorcode: {1})", new Object[] {useCase, errorCode});
			msg = getMessage("IAM.ERROR.GENERAL");
		}
		return msg;
	}
	
	
	public static String getExceptionMessage(String errorCode, String useCase, Object ... params) 
	{
		String msg = null;
		String prefix = "IAM.ERROR.CODE.";

		// For useCase "LOGIN" and errorCode "E1", tries "IAM.ERROR.CODE.LOGIN.E1" and then
		// "IAM.ERROR.CODE.E1"; returns null if both miss.
		if(IAMUtil.isValid(useCase))
		{                                                
			String key = prefix + useCase + "." + errorCode;
			msg = getMessage(key, params);
			msg = isValidI18NMessage(key, msg)? msg : null;
		}
		
		if(msg == null)
		{
			String key = prefix + errorCode;
			msg = getMessage(key, params);
			msg = isValidI18NMessage(key, msg)? msg : null;
		}
		
		return msg;
	}

	public static boolean isValidI18NMessage(String key, String msg) 
	{
		return !msg.equals("???" + key + "???");
	}
	
	public static String getLanguageCode(String language, String variant)
	{
		return getLanguageCode(language, variant, false);
	}
	
	public static String getLanguageCode(String language, String variant, boolean isOldFormat)
	{
		if(IAMUtil.isValid(language)) {
			// isOldFormat picks "_" over "-", and the variant is uppercased: ("en","gb",false)
			// gives "en-GB"; an invalid language returns the default language whatever the
			// variant.
			return IAMUtil.isValid(variant)? language + (isOldFormat ? "_" : "-") + variant.toUpperCase() : language;
		}
		return getDefaultLanguage();
	}
	
    
}
