package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.PartnerAccount;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.PartnerAccountUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.ResourceException;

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

/**
 * Static locale and message lookup. initSupportedLanguages must run first, because localeCache
 * stays null until then and most methods read it.
 */
public class I18NUtil {

	private static final Logger LOGGER = Logger.getLogger(I18NUtil.class.getName());

	private static String defaultLanguage = "en";
	private static String defaultCountry = "US";
	private static Map<String, Locale> localeCache = null;
	private static List<String> allSupportedLanguages = null;
	/**
	 * Remembers bundle/locale pairs with no bundle, so failed loads are not retried.
	 */
	private static List<String> dontHaveLocale = new ArrayList<String>();

	/**
	 * Initializes the supported languages
	 */
	public static void initSupportedLanguages() {
		// The combined list's first entry becomes the default language, so list order decides the
		// default. If both lists are empty, get(0) throws.
		allSupportedLanguages = new ArrayList<String>(AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.valueList);
		allSupportedLanguages.addAll(AccountsConfiguration.SUPPORTED_LANGUAGES.valueList);
		allSupportedLanguages = Collections.unmodifiableList(allSupportedLanguages);
		defaultLanguage = allSupportedLanguages.get(0);
		Map<String, Locale> map = new HashMap<>();
		for (String language : allSupportedLanguages) {
			// Keys are split on '_'. "zh_TW" becomes Locale("zh","TW"), three parts add a variant,
			// and anything else is used whole as the language.
			String[] languageDetails = language.split("_");
			if (languageDetails.length == 3) {
				map.put(language, new Locale(languageDetails[0], languageDetails[1], languageDetails[2]));
			} else if (languageDetails.length == 2) {
				map.put(language, new Locale(languageDetails[0], languageDetails[1]));
			} else {
				map.put(language, new Locale(language));
			}
		}

		// This guarantees getDefaultLocale always finds an entry.
		if (!map.containsKey(getDefaultLanguage())) {
			map.put(getDefaultLanguage(), new Locale(getDefaultLanguage()));
		}

		// The map is filled locally and published in one assignment, so readers never see it half
		// built.
		localeCache = map;
		LOGGER.log(Level.FINE, "I18N loaded, Default Language : {0}, Supported : {1}", new Object[] { defaultLanguage, localeCache });
	}

	/**
	 * Gets the default language for the application
	 * @return {@code String}
	 */
	public static String getDefaultLanguage() {
		return defaultLanguage;
	}

	/**
	 * Gets the default locale for the application
	 * @return {@code Locale}
	 */
	public static Locale getDefaultLocale() {
		return localeCache.get(getDefaultLanguage());
	}

	/**
	 * Gets the Locale based on the current request and current user
	 * @return {@code Locale}
	 */
	public static Locale getLocale() {
		return getLocale(IAMUtil.getCurrentUser());
	}

	/**
	 * Gets the Locale based on the user preference language
	 * @param user {@code User} - The User
	 * @return {@code Locale}
	 */
	public static Locale getLocale(User user) {
		// Priority is the user's language if supported, then the service_language parameter, then
		// the request locale, then the default.
		if ((user != null) && (user.getLanguage() != null) && (localeCache.containsKey(user.getLanguage()))) {
			if (IAMUtil.isValid(user.getLanguageVariant())) {
				return getLocale(user.getLanguage(), user.getLanguageVariant());
			} else {
				return getLocale(user.getLanguage());
			}
		}
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		if (request != null) {

			String language = request.getParameter("service_language");
			if ((IAMUtil.isValid(language)) && (localeCache.containsKey(language))) {
				return getLocale(language);
			}
			// Locale.toString() yields forms like "en_US", which getLocale(String) splits on '_'.
			return getLocale(request.getLocale().toString());

		}
		return getDefaultLocale();
	}

	/**
	 * Gets the Locale based on the given language code (ISO 639-1)
	 * @param language {@code String} - The ISO 639-1 language code
	 * @return {@code Locale}
	 */
	public static Locale getLocale(String language) {
		if (!Util.isValid(language)) {
			return getDefaultLocale();
		}
		// The cache is matched on the lowercased input only. A tag not in it with two or three
		// parts ("pt-BR" or "pt_BR") is built directly, even when unsupported. An unknown
		// single-part tag falls back to the default.
		if (!localeCache.containsKey(language.toLowerCase())) {
			String[] languageDetails = language.split("-");
			if (languageDetails.length == 1) {
				languageDetails = language.split("_");
			}
			if (languageDetails.length == 3) {
				return new Locale(languageDetails[0], languageDetails[1], languageDetails[2]);
			} else if (languageDetails.length == 2) {
				return new Locale(languageDetails[0], languageDetails[1]);
			}
		}
		return localeCache.containsKey(language.toLowerCase()) ? localeCache.get(language.toLowerCase()) : getDefaultLocale();
	}

	/**
	 * Gets the Locale based on the given language and country code
	 * @param language {@code String} - The ISO 639-1 language code
	 * @param country {@code String} - The ISO 3166-1 alpha-2 code
	 * @return {@code Locale}
	 */
	public static Locale getLocale(String language, String country) {
		// An unsupported language is replaced by the default. A missing country comes from the
		// configured default, else "US".
		language = getSupportedLanguage(language);
		if (!Util.isValid(country)) {
			country = com.adventnet.iam.internal.Util.getDefaultCountry();
			country = country != null ? country : defaultCountry;
		}
		return new Locale(language, country);
	}

	/**
	 * Returns null when neither bundle has the key. The custom bundle wins over the standard one.
	 */
	private static String getRawI18NMessage(Locale locale, String key, Object... params) {
		ResourceBundle rb = null;
		String message = null;

		String currentLocale = locale.toString();
		if (!dontHaveLocale.contains("I18NCustomResources-" + currentLocale)) {
			try {
				rb = ResourceBundle.getBundle(Main.resourcePackagePrefix + "I18NCustomResources", locale);
				try {
					message = rb.getString(key);
				} catch (Exception e) {
					message = null;
				}
			} catch (Exception e) {
				if (e instanceof MissingResourceException) {
					// getBundle already falls back to parent locales, so this exception means no
					// bundle of this base name exists. The pair is recorded so the load is never
					// attempted again.
					dontHaveLocale.add("I18NCustomResources-" + currentLocale);
				} else {
					LOGGER.log(Level.SEVERE, "Exception while loading resource bundel for I18NCustomResources", e);
				}
				message = null;
			}
		}

		if (message == null && !dontHaveLocale.contains("I18NResources-" + currentLocale)) {
			try {
				rb = ResourceBundle.getBundle(Main.resourcePackagePrefix + "I18NResources", locale);
				try {
					message = rb.getString(key);
				} catch (Exception e) {
					message = null;
				}
			} catch (Exception e) {
				if (e instanceof MissingResourceException) {
					dontHaveLocale.add("I18NResources-" + currentLocale);
				}
				message = null;
			}
		}

		if (message == null) {
			return null;
		}

		// MessageFormat treats single quotes in the pattern as quoting. Any apostrophes left in
		// the output are then HTML-encoded as &#39;, but only in non-blank results.
		MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(locale);
		formatter.applyPattern(message);
		String msg = formatter.format(params);
		if (msg != null && !msg.trim().isEmpty()) {
			msg = msg.replaceAll("'", "&#39;");
		}

		return msg;
	}

	/**
	 * Gets the message based on given key, params and user preference Locale
	 * @param user {@code User} - The user
	 * @param key {@code String} - The key for the message
	 * @param params {@code Object[]} - The params if required
	 * @return {@code String}
	 */
	public static String getMessage(User user, String key, Object... params) {
		return getMessage(getLocale(user), key, params);
	}

	/**
	 * Gets the message based on given key, params and current request Locale (or) {@link #getDefaultLocale}
	 * @param key {@code String} - The key for the message
	 * @param params {@code Object[]} - The params if required
	 * @return {@code String}
	 */
	public static String getMessage(String key, Object... params) {
		return getMessage(getLocale(), key, params);
	}

	/**
	 * Gets the message based on given key, params and given Locale
	 * <p>If message is not available for the given Locale, the message will be retrieved for {@link #getDefaultLocale}</p>
	 * @param partnerAccount {@code PartnerAccount} - The partner account
	 * @param locale {@code Locale} - The Locale
	 * @param key {@code String} - The key for the message
	 * @param params {@code Object[]} - the params if required
	 * @return {@code String}
	 */
	public static String getMessage(PartnerAccount partnerAccount, Locale locale, String key, Object... params) {
		String msg = getMessageWithFallback(partnerAccount, locale, key, params);
		// A missing key yields "???key???". getExceptionMessage and isValidI18NMessage test for
		// exactly this marker.
		return msg != null ? msg : new StringBuilder("???").append(key).append("???").toString();
	}

	/**
	 * Gets the message based on given key, params and given Locale
	 * @param partnerAccount {@code PartnerAccount} - The partner account
	 * @param locale {@code Locale} - The Locale
	 * @param key {@code String} - The key for the message
	 * @param params {@code Object[]} - the params if required
	 * @return {@code String}
	 */
	public static String getICRESTFromatMessage(PartnerAccount partnerAccount, Locale locale, String key, Object... params) {
		String msg = getMessageWithFallback(partnerAccount, locale, key, params);
		// For REST errors, a missing message yields the bare key instead of the ??? marker.
		return msg != null ? msg : key;
	}

	/**
	 * Gets the message for the given key if available, otherwise will return default value.
	 * <p>Note: If message is not available for the given Locale, the message will be retrieved for {@link #getDefaultLocale}</p>
	 * @param locale {@code Locale} - The Locale
	 * @param key {@code String} - The key for the message
	 * @param defaultValue {@code String} - The default value
	 * @return {@code String}
	 */
	public static String getMessageOrDefaultWithLocale(Locale locale, String key, String defaultValue) {
		String msg = getMessageWithFallback(null, locale, key);
		return msg != null ? msg : defaultValue;
	}

	/**
	 * Gets the message for the given key and params
	 * <p>
	 * <b>In the case of different locale - it will try the given locale, if message is not available then it will try for default locale</b>
	 * </p>
	 *
	 * @param partnerAccount {@code PartnerAccount} - The partner account
	 * @param locale {@code Locale} - The locale
	 * @param key {@code String} - The key
	 * @param params {@code Object...} - The params
	 * @return {@code String} message
	 */
	private static String getMessageWithFallback(PartnerAccount partnerAccount, Locale locale, String key, Object... params) {
		// Tries the given locale, then the default locale. Partner names are substituted only into
		// a message that was found.
		String msg = getRawI18NMessage(locale, key, params);
		if (msg == null) {
			msg = getRawI18NMessage(getDefaultLocale(), key, params);
		}
		return msg != null ? replacePartnerName(msg, partnerAccount) : null;
	}

	private static String replacePartnerName(String msg, PartnerAccount partnerAccount) {
		// With no partner given, the current request's partner is used. Without a partner, the
		// default name and domain apply. Partner values are HTML-encoded before insertion.
		partnerAccount = partnerAccount == null ? PartnerAccountUtil.getCurrentPartnerAccount() : partnerAccount;
		if (msg.indexOf("$REBRAND_PARTNER_NAME") != -1) {
			String partnerName = (partnerAccount != null) ? IAMEncoder.encodeHTML(partnerAccount.getDisplayName()) : com.adventnet.iam.internal.Util.getDefaultPartnerName();
			msg = msg.replace("$REBRAND_PARTNER_NAME", partnerName);
		}
		if (msg.indexOf("$REBRAND_PARTNER_DOMAIN") != -1) {
			String partnerDomain = (partnerAccount != null) ? IAMEncoder.encodeHTML(partnerAccount.getPartnerDomain()) : com.adventnet.iam.internal.Util.getDefaultPartnerDomain();
			msg = msg.replace("$REBRAND_PARTNER_DOMAIN", partnerDomain);
		}
		return msg;
	}

	/**
	 * Gets the message for the given key and params
	 * <p>
	 * <b>In the case of different locale - it will try the given locale, if message is not available then it will try for default locale</b>
	 * </p>
	 * <p>
	 * If message is not available for both, it will return the key wrapped with ???
	 * </p>
	 * @param locale {@code Locale} - The locale
	 * @param key {@code String} - The key
	 * @param params {@code Object...} - The params
	 * @return {@code String} message
	 */
	public static String getMessage(Locale locale, String key, Object... params) {
		return getMessage(null, locale, key, params);
	}

	/**
	 * Gets the message for the given key if available, otherwise will return default value, using the current user or request locale
	 * @param key {@code String} - The key for the message
	 * @param defaultValue {@code String} - The default value
	 * @return {@code String}
	 */
	public static String getMessageOrDefault(String key, String defaultValue) {
		return getMessageOrDefaultWithLocale(getLocale(), key, defaultValue);
	}

	/**
	 * Gets the map of (key, message) for the given keys
	 * @param keys {@code String...} - The keys
	 * @return {@code Map<String, String>}
	 */
	public static Map<String, String> getMessages(String... keys) {
		// Duplicate keys collapse into one entry.
		Map<String, String> messages = new HashMap<String, String>(keys.length);
		for (String key : keys) {
			messages.put(key, getMessage(key));
		}
		return messages;
	}

	/**
	 * Gets the supported language for the given Locale
	 * @param locale {@code Locale} - The Locale
	 * @return {@code String} - A language from SUPPORTED_LANGUAGES
	 */
	public static String getSupportedLanguage(Locale locale) {
		return getSupportedLanguage(locale.getLanguage());
	}

	/**
	 * Gets the supported language for the given Locale
	 * @param language {@code String} - The language (ISO 639-1 language code)
	 * @return {@code String} - A language from SUPPORTED_LANGUAGES
	 */
	public static String getSupportedLanguage(String language) {
		// This is an exact key match: "en_US" is supported only if listed as such.
		return localeCache.containsKey(language) ? language : getDefaultLanguage();
	}

	/**
	 * The input is lowercased and checked only against the accounts list. "fr_ca" falls back to
	 * "fr" if "fr" is listed, otherwise to the default language.
	 */
	public static String getAccountsI18NSupportedLanguage(String language) {
		if (IAMUtil.isValid(language) && !language.trim().isEmpty()) {
			language = language.toLowerCase();
			if (AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.checkCommaSpearatedList(language, false)) {
				return language;
			}
			String[] languageDetails = language.split("_");
			if (languageDetails.length == 2 && AccountsConfiguration.ACCOUNTS_I18N_SUPPORTED_LANGUAGES.checkCommaSpearatedList(languageDetails[0], false)) {
				return languageDetails[0];
			}
		}
		return defaultLanguage;
	}

	/**
	 * Gets the list of supported language
	 * @return {@code List<String>}
	 */
	public static List<String> getAllSupportedLanguages() {
		return allSupportedLanguages;
	}

	/**
	 * Gets the exception message for the given ResourceException
	 * @param ex {@code Exception} - The Exception
	 * @param useCase {@code String} - The use case
	 * @return {@code String}
	 */
	public static String getExceptionMessage(Exception ex, String useCase) {
		String msg = null;

		// A non-resource exception gives an empty code, so the keys become
		// "IAM.ERROR.CODE.<useCase>." and then "IAM.ERROR.CODE.".
		String errorCode = ex instanceof ResourceException ? ((ResourceException) ex).getErrorCodeObj().getErrorCode() : "";
		String prefix = "IAM.ERROR.CODE.";

		// Lookup order is IAM.ERROR.CODE.<useCase>.<code>, then IAM.ERROR.CODE.<code>, then
		// IAM.ERROR.GENERAL.
		if (IAMUtil.isValid(useCase)) {
			String key = new StringBuilder(prefix).append(useCase).append(".").append(errorCode).toString();
			msg = getMessage(key);
			msg = msg.equals("???" + key + "???") ? null : msg;
		}

		if (msg == null) {
			String key = new StringBuilder(prefix).append(errorCode).toString();
			msg = getMessage(key);
			msg = msg.equals("???" + key + "???") ? null : msg;
		}

		if (msg == null) {
			LOGGER.log(Level.SEVERE, "I18N for the key is not available : (usercase : {0}, errorcode: {1})", new Object[] { useCase, errorCode });
			msg = getMessage("IAM.ERROR.GENERAL");
		}

		return msg;
	}

	public static boolean isValidI18NMessage(String key, String msg) {
		return !msg.equals("???" + key + "???");
	}
	
	public static String getLanguageCode(String language, String variant) {
		// ("zh", "tw") gives "zh-TW". An invalid language gives the default language and ignores
		// the variant.
		return Util.isValid(language) ? (IAMUtil.isValid(variant) ? language + "-" + variant.toUpperCase() : language) : getDefaultLanguage();
	}
}
