/*
 * Static helpers behind verification texts and calls: they build localized message bodies with
 * expiry times, resolve languages and dialing codes, pick which provider implementation handles an
 * operation, and turn block error codes into messages for the user. Reference data such as dialing
 * codes and provider languages is fetched lazily from system resources into static fields on first
 * use and kept until clearSMSCaches or clearCache resets it. Provider choice runs through the
 * SMSProviders enum: getSupportedOperations parses each provider's configured operations,
 * getMobileTransactionImpl keeps the providers that support a type, and
 * getMobileTransactionImplForUseCase narrows that list by use case or falls back to the default
 * provider. Most behaviour depends on configuration keys read at call time, except where a result
 * is cached.
 */
package com.zoho.accounts.phone;

import static com.adventnet.iam.IAMException.IAMErrorCode.AS101;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS106;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS107;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS108;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS109;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS110;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS111;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS112;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS113;
import static com.adventnet.iam.IAMException.IAMErrorCode.AS114;
import static com.adventnet.iam.IAMException.IAMErrorCode.PH105;
import static com.adventnet.iam.IAMException.IAMErrorCode.U116;
import static com.adventnet.iam.IAMException.IAMErrorCode.U132;
import static com.adventnet.iam.IAMException.IAMErrorCode.ZCC100;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AgentResourceProto.ZAID;
import com.zoho.accounts.SystemResource;
import com.zoho.accounts.SystemResourceProto.ISDCode;
import com.zoho.accounts.SystemResourceProto.TelesignLanguage;
import com.zoho.accounts.internal.util.AccountsInternalConst.MobileSMSUseCase;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMS.MobileTransactionTypes;
import com.zoho.resource.ResourceException;

import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SMSUtil
{
	private static final Logger LOGGER = Logger.getLogger(SMSUtil.class.getName());
	/**
	 * Use case name to its chosen provider, filled by getMobileTransactionImplForUseCase and
	 * emptied by clearCache.
	 */
	private static HashMap<String, SMSProviders> useCaseProviderMap = new HashMap<>();
	/**
	 * Provider name to its parsed operation list, filled by getSupportedOperations under a lock
	 * and kept until clearCache; it is public, so outside code can read or empty it too.
	 */
	public static HashMap<String,ArrayList<MobileTransactionTypes>> supportedProviderUsecaseMap = new HashMap<>();
	
	public static final LRUCacheMap<String, Integer> COUNTRY_USECASE_THRESHOLD_MAP = new LRUCacheMap<String, Integer>(1500, 1000, 1, TimeUnit.DAYS);


	/**
	 * Looks up the ZUID resource and returns its ZAID; a null zuid or a missing resource gives
	 * null, while a lookup failure propagates as ResourceException.
	 */
	public static String getZAID(String zuid) throws ResourceException {
		if (zuid != null) {
			ZAID.ZUID zaiduri = com.zoho.accounts.AgentResource.getZUIDURI("_@DOUBLE_SLASH@", zuid).GET();
			return zaiduri != null ? zaiduri.getZaid() : null;
		}
		return null;
	}

	/**
	 * Gives null both for an invalid zuid and when the user lookup throws; the exception is
	 * logged, not rethrown.
	 */
	public static String getZOID(String zuid) {
		try {
			return IAMUtil.isValid(zuid) ? com.adventnet.iam.internal.Util.USERAPI.getUserFromZUID(zuid).getZoid() : null;
		} catch (IAMException ex) {
			LOGGER.log(Level.SEVERE, "Exception in getting zoid of user for sending message", ex);
		}
		return null;
	}
	/**
	 * Loads the user and delegates; if loading fails the error is logged and null is returned
	 * instead of an expiry string.
	 */
	public static String getExpiryForMessage(String zuid, String langCode, long createdTime){
		String validity = null;
		try {
			User user = Util.USERAPI.getUserFromZUID(zuid);
			validity = getExpiryForMessage(user,langCode,createdTime);
		} catch (IAMException ex) {
			LOGGER.log(Level.SEVERE, "Exception in generating validity of message for sending verification code ", ex);
		}
		return validity;
	}

	/**
	 * The expiry is createdTime plus the configured token validity in minutes converted to
	 * milliseconds, so a validity of 15 adds 15*60*1000 = 900000 ms. With a user, that user's date
	 * format for the language is used; with no user, a generic format is used.
	 */
	public static String getExpiryForMessage(User user, String langCode, long createdTime) throws IAMException{
		// -1 marks an unknown creation time; the expiry is then counted from now so a message can
		// still be built.
		if (createdTime == -1) {
			LOGGER.log(Level.WARNING, "Invalid createdTime value received while trying to get expiry for SMS");
			createdTime = System.currentTimeMillis();
		}
		return (user != null ? Util.getDateFormat(user, langCode, Util.getDefaultSMSDateFormat()) : Util.getDateFormat(true, true))
				.format(new Date(createdTime + AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue()*60*1000));
	}

	public static String getVerificationMessage(long zuid, String langCode, String validity) {
		String codeMsg = null;
		try {
			User user = Util.USERAPI.getUser(zuid);
			codeMsg = getVerificationMessage(user, langCode, validity);
		} catch (IAMException ex) {
			LOGGER.log(Level.SEVERE, "Exception in generating message for sending verification code", ex);
			// Without a user, the old template gets the validity as a plain count of minutes from
			// configuration, while the new template still receives the validity argument as given.
			String i18NMsg = AccountsConfiguration.getConfiguration("use.new.sms.templates", "false").equalsIgnoreCase(Boolean.TRUE.toString())?I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.GENERAL.VERIFY.MSG" , "$REBRAND_PARTNER_NAME",validity):I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.GENERAL.VERIFICATION.MSG" , "$$CODE$$","$REBRAND_PARTNER_NAME", AccountsConfiguration.TMP_TOKEN_VALIDTY.toIntValue());
			// A configured code.verification.message replaces the localized text entirely; the
			// localized text is only its default.
			codeMsg = AccountsConfiguration.getConfiguration("code.verification.message", i18NMsg);
		}
		return codeMsg;
	}
	/**
	 * When use.new.sms.templates is true in any case, the VERIFY template takes the validity as
	 * its only argument; otherwise the TFA template also receives the literal $$CODE$$ placeholder
	 * ahead of it.
	 */
	public static String getVerificationMessage(User user, String langCode, String validity) {
		String i18NMsg = AccountsConfiguration.getConfiguration("use.new.sms.templates", "false").equalsIgnoreCase(Boolean.TRUE.toString())?I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.GENERAL.VERIFY.MSG" , "$REBRAND_PARTNER_NAME",validity):I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.TFA.VERIFY.MSG" , "$$CODE$$","$REBRAND_PARTNER_NAME",validity);
		return AccountsConfiguration.getConfiguration("code.verification.message", i18NMsg);
	}

	/**
	 * For a code made now: its expiry is counted from the current time.
	 */
	public static String getMobileVerificationMessage(long zuid, String langCode, String appDownloadContent) {
		return getMobileVerificationMessage(zuid, langCode, appDownloadContent, getExpiryForMessage(String.valueOf(zuid), langCode, System.currentTimeMillis()));
	}

	/**
	 * Same template choice as getVerificationMessage, but the override key is
	 * mobile.verification.message, and a valid appDownloadContent is appended with no separator.
	 */
	public static String getMobileVerificationMessage(long zuid, String langCode, String appDownloadContent, String validity) {
		final String codeMsg = AccountsConfiguration.getConfiguration("use.new.sms.templates", "false").equalsIgnoreCase(Boolean.TRUE.toString())?I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.GENERAL.VERIFY.MSG" , "$REBRAND_PARTNER_NAME",validity):I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.TFA.VERIFY.MSG" , "$$CODE$$","$REBRAND_PARTNER_NAME",validity);
		String updatedCodeMsg = AccountsConfiguration.getConfiguration("mobile.verification.message", codeMsg);
		if(Util.isValid(appDownloadContent)){
			updatedCodeMsg = updatedCodeMsg+appDownloadContent;
		}
		return updatedCodeMsg;
	}

	/**
	 * The template gets the current date in the user's format; if the user cannot be loaded, the
	 * same template is filled without the date argument.
	 */
	public static String getOneTimePasswordMessage(long zuid, String langCode) {
		String pwdMsg = null;
		try {
			DateFormat  dateFormat = Util.getDateFormat(Util.USERAPI.getUser(zuid), langCode);
			pwdMsg = AccountsConfiguration.getConfiguration("password.message", I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.ONETIME.PASS.MSG" , "$$CODE$$","$REBRAND_PARTNER_NAME",dateFormat.format(new Date(System.currentTimeMillis())) ));
		} catch (IAMException ex) {
			LOGGER.log(Level.SEVERE, "Exception in generating message for One Time Password code", ex);
			pwdMsg = AccountsConfiguration.getConfiguration("password.message", I18NUtil.getMessage(I18NUtil.getLocale(langCode),"IAM.ZOHO.ONETIME.PASS.MSG" , "$$CODE$$","$REBRAND_PARTNER_NAME"));
		}
		return pwdMsg;
	}
	
	// Telesign related data
	private static List<String> telesignLanguageCache = null;
	/**
	 * These fields and telesignLanguageCache start null, are filled lazily by their getters and
	 * are reset to null by clearSMSCaches and clearCache.
	 */
	private static Map<String, String> telesignCountryCache = null;
	/**
	 * Keyed both by upper-cased country code and by dialing code as text, so one map serves
	 * lookups in both directions.
	 */
	private static Map<String, ISDCode> isdCodesCache = null;
	/**
	 * Sorted by country name and set once by getISDCodes.
	 */
	private static List<ISDCode> isdCodesList = null;

	/**
	 * If the resource returns nothing the cache stays null, so the next call fetches again.
	 */
	private static void initTelesignLanguages() throws ResourceException {
		if (telesignLanguageCache == null) {
			TelesignLanguage[] tslangs = SystemResource.getTelesignLanguageURI().GETS();
			if (tslangs != null && tslangs.length > 0) {
				telesignLanguageCache = new ArrayList<>();
				for (TelesignLanguage tslang : tslangs) {
					telesignLanguageCache.add(tslang.getLangCode());
				}
			}
		}
	}

	/**
	 * Builds langCode lower-cased plus "-" and the variant, so "EN" and "US" give "en-US", then
	 * returns the first cached language equal to that, equal to langCode as given, or starting
	 * with langCode and "-"; the cache order decides among several matches. An invalid langCode or
	 * no match gives "en-US".
	 */
	public static String getTelesignLanguageCode(String langCode, String langVariant) throws ResourceException {
		if (telesignLanguageCache == null) {
			initTelesignLanguages();
		}
		if (Util.isValid(langCode)) {
			String tsLang = langCode.toLowerCase() + (Util.isValid(langVariant) ? "-" + langVariant : "");
			if (telesignLanguageCache != null) {
				for (String language : telesignLanguageCache) {
					if (language.equals(tsLang) || language.equals(langCode) || language.startsWith(langCode + "-")) {
						return language;
					}
				}
			}
		}
		return "en-US";
	}

	/**
	 * The language an SMS is sent in: the given one when "sms.supported.languages" (comma
	 * separated) lists it, else its primary part ("fr_ca" gives "fr") when that is listed, else
	 * the default language.
	 */
	public static String getSMSSupportedLanguage(String language) {
		if (IAMUtil.isValid(language) && !language.trim().isEmpty()) {
			// The configured list is lower-cased and split on commas with any surrounding spaces,
			// so "en, FR" yields en and fr.
			List<String> supported = Arrays.asList(AccountsConfiguration.getConfiguration("sms.supported.languages", "en").toLowerCase().split("\\s*,\\s*")); //No I18N
			language = language.trim().toLowerCase();
			if (supported.contains(language)) {
				return language;
			}
			// Only a two-part code falls back to its primary part; "zh_hant_tw" has three parts
			// and goes to the default language.
			String[] parts = language.split("_");
			if (parts.length == 2 && supported.contains(parts[0])) {
				return parts[0];
			}
		}
		return I18NUtil.getDefaultLanguage();
	}

	public static Locale getSMSSupportedLocale(String language) {
		return I18NUtil.getLocale(getSMSSupportedLanguage(language));
	}

	/**
	 * Holds a single mapping, us to 1.
	 */
	private static void initTelesignCountries() {
		telesignCountryCache = new HashMap<>();
		telesignCountryCache.put("us", "1");
	}

	/**
	 * country must be non-null; it is lower-cased and mapped through the table when present, else
	 * returned lower-cased, so "US" gives "1" and "DE" gives "de".
	 */
	public static String getTelesignCountryCode(String country) {
		country = country.toLowerCase();
		if (telesignCountryCache == null) {
			initTelesignCountries();
		}
		if (telesignCountryCache.containsKey(country)) {
			return telesignCountryCache.get(country);
		}
		return country;
	}

	/**
	 * Double-checked lazy load under the class lock: the resource is fetched once, its array is
	 * sorted in place through the list view, and both cache fields are filled. A failed or empty
	 * fetch leaves both null, so this call returns null and a later call tries again.
	 */
	public static List<ISDCode> getISDCodes() {
		if (isdCodesList == null) {
			synchronized (SMSUtil.class) {
				if (isdCodesList == null) {
					Map<String, ISDCode> isdCodesMap = null;
					ISDCode[] isdCodes = null;
					try {
						isdCodes = SystemResource.getISDCodeURI().GETS();
					} catch (ResourceException e) {
						LOGGER.log(Level.WARNING, "Exception while geting dialing code");
					}
					if (isdCodes != null && isdCodes.length > 0) {
						isdCodesList = Arrays.asList(isdCodes);
						Collections.sort(isdCodesList, new ISDCodeComparator());
						isdCodesMap = new HashMap<>(isdCodes.length);
						for (ISDCode isdCode : isdCodesList) {
							// Several countries can share a dialing code; the one later in name
							// order overwrites the earlier under that key.
							isdCodesMap.put(isdCode.getCountryCode().toUpperCase(), isdCode);
							isdCodesMap.put(isdCode.getDialingCode() + "", isdCode);
						}
						isdCodesCache = isdCodesMap;
					}
				}
			}
		}
		return isdCodesList;
	}

	/**
	 * Keeps the codes not marked excluded, in name order, as a new list each call, or gives null
	 * when loading failed.
	 */
	public static List<ISDCode> getAllowedISDCodes() {
		List<ISDCode> isdCodes = getISDCodes();
		if (isdCodes != null) {
			List<ISDCode> allowedIsdCodesList = new ArrayList<>();
			for (ISDCode isdCode : isdCodes) {
				if (!isdCode.getIsExcluded()) {
					allowedIsdCodesList.add(isdCode);
				}
			}
			return allowedIsdCodesList;
		}
		return null;
	}

	/**
	 * Returns the dialing code for a country code in any case, or -1 for null input, failed
	 * loading or an unknown code. Because dialing codes are keys too, passing a dialing code as
	 * text returns that same code as a number.
	 */
	public static int getISDCode(String countryCode) {
		if (countryCode == null) {
			return -1;
		}
		if (isdCodesCache == null) {
			getISDCodes();
		}
		if (isdCodesCache != null && isdCodesCache.containsKey(countryCode.toUpperCase())) {
			return isdCodesCache.get(countryCode.toUpperCase()).getDialingCode();
		}
		return -1;
	}

	/**
	 * Same lookup as getISDCode, returning the whole record, or null.
	 */
	public static ISDCode getISDCodeProto(String countryCode) {
		if (countryCode == null) {
			return null;
		}
		if (isdCodesCache == null) {
			getISDCodes();
		}
		return isdCodesCache != null && isdCodesCache.containsKey(countryCode.toUpperCase()) ? isdCodesCache.get(countryCode.toUpperCase()) : null;
	}

	/**
	 * Reverse lookup: a dialing code as text, such as "44", gives the country code of the record
	 * stored under it.
	 */
	public static String getCountryCode(String isdCode) {
		if(isdCode != null) {
			if (isdCodesCache == null) {
				getISDCodes();
			}
			if (isdCodesCache != null && isdCodesCache.containsKey(isdCode.toUpperCase())) {
				return isdCodesCache.get(isdCode.toUpperCase()).getCountryCode();
			}
		}
		return null;
	}

	/**
	 * countryCode must be non-null; unlike the other lookups it is upper-cased without a null
	 * check.
	 */
	public static String getISDCountryName(String countryCode) {
		if (isdCodesCache == null) {
			getISDCodes();
		}
		if (isdCodesCache != null && isdCodesCache.containsKey(countryCode.toUpperCase())) {
			return isdCodesCache.get(countryCode.toUpperCase()).getCountryName();
		}
		return null;
	}

	/**
	 * Case-insensitive order by country name, which is the order getISDCodes returns.
	 */
	private static class ISDCodeComparator implements Comparator<ISDCode> {
		@Override
		public int compare(ISDCode o1, ISDCode o2) {
			return o1.getCountryName().compareToIgnoreCase(o2.getCountryName());
		}
	}

	/**
	 * These getters read configuration on each call; nothing is cached here.
	 */
	public static String getTelesignCustomerId() {
		return AccountsConfiguration.TELESIGNAPI_CUSTOMERID.getValue();
	}

	public static String getTelesignRestAPIKey() {
		return AccountsConfiguration.TELESIGNAPI_RESTAPI_KEY.getValue();
	}

	public static String getTelesignRestAPIUrl() {
		return AccountsConfiguration.TELESIGNAPI_RESTURL.getValue();
	}

	public static boolean isTSNonceEnabled() {
		return AccountsConfiguration.TELESIGN_NONCE_ENABLED.toBooleanValue();
	}

	public static boolean isTSSHA256Enabled() {
		return AccountsConfiguration.TELESIGN_SHA256_ENABLED.toBooleanValue();
	}

	public static boolean isSMSEnabled(){
		return AccountsConfiguration.ENABLE_SMS.toBooleanValue();
	}
	
	public static String getCLXAPIUrl() {
		return AccountsConfiguration.CLX_API_URL.getValue();
	}

	public static String getCLXLookupUrl() {
		return AccountsConfiguration.CLX_LOOKUP_URL.getValue();
	}
	
	public static String getTencentSMSUrl() {
		return AccountsConfiguration.TENCENT_SMS_URL.getValue();
	}
	
	public static String getTencentCallUrl() {
		return AccountsConfiguration.TENCENT_VOICE_URL.getValue();
	}

	/**
	 * Resets the reference caches only; the provider selection maps are cleared by clearCache.
	 */
	public static void clearSMSCaches() {
		telesignLanguageCache = null;
		telesignCountryCache = null;
		isdCodesCache = null;
		isdCodesList = null;
	}
	
	public enum Recommendation{ allow, flag, block };

	/**
	 * The MTS error codes that have an IAM error of their own. getErrorCode gives null for any
	 * other code, and the callers then report PH109.
	 */
	public enum MTSException {
		INVALID_MOBILE("invalid_mobile_number", PH105),//No I18N
		BLOCKED_COUNTRY("country_blocked", AS106),//No I18N
		SPAM_MOBILE("spam_mobile_number", AS111);//No I18N

		private final String code;
		private final IAMException.IAMErrorCode iamErrorCode;

		MTSException(String code, IAMException.IAMErrorCode iamErrorCode) {
			this.code = code;
			this.iamErrorCode = iamErrorCode;
		}

		public IAMException.IAMErrorCode getIAMErrorCode() {
			return iamErrorCode;
		}

		/**
		 * Exact, case-sensitive match on the MTS code; null or an unknown code gives null.
		 */
		public static MTSException getErrorCode(String code) {
			for (MTSException mtsException : values()) {
				if (mtsException.code.equals(code)) {
					return mtsException;
				}
			}
			return null;
		}
	}

	/**
	 * A value put into an SMS template: trimmed and cut to the configured length, "" for null.
	 */
	public static String getSMSDynamicContentFormat(String content) {
		if (content == null) {
			return "";
		}
		content = content.trim();
		// The limit defaults to 30, so a 40-character name is cut to its first 30 characters after
		// trimming.
		int maxLength = AccountsConfiguration.getConfigurationTyped("sms.dynamic.content.max.length", 30);//No I18N
		return content.length() > maxLength ? content.substring(0, maxLength) : content;
	}
	
	/**
	 * Each constant names an implementation class and creates one instance of it reflectively when
	 * the enum is initialized, so each provider shares a single instance. If creation fails, the
	 * error is logged and getImplementation returns null.
	 */
	public static enum SMSProviders {
		mts(MTSImplementation.class.getName()),
		telesign(TelesignImplementation.class.getName()),
		clx(CLXImplementation.class.getName()),
		tencent(TencentImplementation.class.getName()),
		phonebridge(PhoneBridgeImplementation.class.getName()),
		arattai(ArattaiImplementation.class.getName()),
		/**
		 * Only custom accepts a replacement implementation, and its class name then follows the
		 * new instance; every other constant throws UnsupportedOperationException from
		 * setSMSProvider.
		 */
		custom(CustomSMSProvider.class.getName()){
			@Override
			public void setSMSProvider(CustomSMSProvider impl) {
				this.impl = impl;
				this.className = impl.getClass().getName();
			}
		};
		
		protected String className = null;
		protected MobileTransactionApi impl = null;
		/**
		 * Starts as the first declared constant, mts, until setDefaultProvider changes it.
		 */
		private static SMSProviders defaultProvider = SMSProviders.values()[0];
		
		SMSProviders(String className) {
			this.className = className;
			try {
				impl = (MobileTransactionApi) Class.forName(className).newInstance();
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE,"@@@MobileSignup Exception while loading instance for provider implementation",e);
			}
		}

		public String getProvider() { 
			return this.name(); 
		}

		public void setSMSProvider(CustomSMSProvider impl) {
			throw new UnsupportedOperationException("Cannot set SMS Provider");
		}
		
		public MobileTransactionApi getImplementation() { 
			return impl;
		}
		
		public String getImplementationClass() { 
			return className;
		}
		
		/**
		 * Enabled only when enable.sms.provider.<lower-cased name> is exactly "true".
		 */
		public boolean isEnabled() { 
			return "true".equals(AccountsConfiguration.getConfiguration("enable.sms.provider."+getProvider().toLowerCase(), "false")); 
		}

		/**
		 * Raw comma-separated list from <name>.supported.operations, empty when unset;
		 * SMSUtil.getSupportedOperations parses and caches it.
		 */
		public String getSupportedOperations(){
			return AccountsConfiguration.getConfiguration(getProvider().toLowerCase()+".supported.operations", "");
		}
		
		public static void setDefaultProvider(SMSProviders provider) {
			defaultProvider = provider;
		}

		public static SMSProviders getDefaultProvider() {
			return defaultProvider;
		}
	}
	
	/**
	 * Walks providers in declaration order and keeps those whose configured operations include the
	 * given type; the lookup uses the provider the implementation reports, not the enum constant
	 * being walked.
	 */
	public static ArrayList<MobileTransactionApi> getMobileTransactionImpl(MobileTransactionTypes mobileOperation) {
		ArrayList<MobileTransactionApi> implList = new ArrayList<>();
		for (SMSProviders provider : SMSProviders.values()) {
			MobileTransactionApi impl = provider.getImplementation();
			if (getSupportedOperations(impl.getProvider()).contains(mobileOperation)) {
				implList.add(impl);
			}
		}
		return implList;
	}
	
	/**
	 * One supporting provider is returned directly. With several, the use case's provider is
	 * looked up and the implementation reporting that provider is returned; with none, or when no
	 * implementation matches, the default provider's implementation is used.
	 */
	public static MobileTransactionApi getMobileTransactionImplForUseCase(MobileSMSUseCase mobileTransactionUsecase, MobileTransactionTypes type) throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		String usecase = mobileTransactionUsecase.name();
		ArrayList<MobileTransactionApi> providerImplList = getMobileTransactionImpl(type);
		if (providerImplList.size() == 1) {
			return providerImplList.get(0);
		} else if (providerImplList.size() > 1) {
			if(!useCaseProviderMap.containsKey(usecase))
			{
				synchronized (SMSUtil.class) {
					if(!useCaseProviderMap.containsKey(usecase)) {
						// A miss replaces the whole map with a new one holding only this use case,
						// so at most one use case is cached at a time.
						useCaseProviderMap = new HashMap<>();
						useCaseProviderMap.put(usecase,  mobileTransactionUsecase.getProvider());
					}
				}
			}
			SMSProviders provider = useCaseProviderMap.get(usecase);
			for (MobileTransactionApi apiImpl : providerImplList) {
				// Identity comparison suffices because enum constants are singletons.
				if (apiImpl.getProvider() == provider) {
					return apiImpl;
				}
			}
		}
		return SMSProviders.getDefaultProvider().getImplementation();
	}
	
	/**
	 * Clears everything clearSMSCaches does plus both provider maps, so operation lists are
	 * re-read from configuration on next use.
	 */
	public static void clearCache() {
		useCaseProviderMap.clear();
		supportedProviderUsecaseMap.clear();
		telesignLanguageCache = null;
		telesignCountryCache = null;
		isdCodesCache = null;
		isdCodesList = null;
	}
	
	/**
	 * Parses the response as JSON; if that fails, the raw text goes to the String constructor of
	 * PhoneIdentity instead.
	 */
	public static PhoneIdentity getPhoneIdentityFromString(String response) {
		try {
			JSONObject phoneIDJson = new JSONObject(response);
			return new PhoneIdentity(phoneIDJson);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while converting to phoneIdentity", e);
			return new PhoneIdentity(response);
		}
	}
	
	/**
	 * Each load level carries the configuration entry for the SMS executor's core pool size at
	 * that level.
	 */
	public enum SMSLoad{
		
		LOW(AccountsConfiguration.SMS_EXECUTOR_LOW_LOAD_CORE_POOL_SIZE),
		MEDIUM(AccountsConfiguration.SMS_EXECUTOR_MEDIUM_LOAD_CORE_POOL_SIZE),
		HIGH(AccountsConfiguration.SMS_EXECUTOR_HIGH_LOAD_CORE_POOL_SIZE);
		private AccountsConfiguration config;
		
		SMSLoad(AccountsConfiguration config){
			this.config =config;
		}
		
		public AccountsConfiguration getConfig() {
			return config;
		}
		
	}

	/**
	 * Entries in the blocked list are the country code, an underscore and the use case's string
	 * form, and the lookup is on that joined key.
	 */
	public static boolean isCountryBlocked(String countryCode,MobileSMSUseCase usecase)
	{	
		if(AccountsConfiguration.BLOCKED_COUNTRY_CODE_LIST.checkCommaSpearatedList(countryCode+"_"+usecase, false))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Active only when spam.check.user.location is "true". Returns true only when the IP resolves
	 * and its country code differs, by exact case-sensitive comparison, from countryCode;
	 * unresolved IPs and lookup errors count as the same location.
	 */
	public static boolean isUserAttemptingFromOtherLocation(String countryCode,String ipAddress)
	{
		if("true".equals(AccountsConfiguration.getConfiguration("spam.check.user.location","false")))
		{
			try 
			{
				IPInfo ipInfo = IPInfo.getIPInfo(ipAddress);
				if(ipInfo == null)
				{
					return false;
				}
				if(ipInfo.getCountryCode().equals(countryCode))
				{
					return false;
				}
				return true;
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception while checking if the user attempts from different location",e);
			}
		}
		return false;
	}

	/**
	 * Tries <country>.<operation>.clx.username first and falls back to <operation>.clx.username;
	 * null when neither is set.
	 */
	public static String getCLXUserName(String operation,String countryCode)
	{
		String userName = AccountsConfiguration.getConfiguration(countryCode + "."+operation+".clx.username", null);
		if(!IAMUtil.isValid(userName))
		{
			userName = AccountsConfiguration.getConfiguration(operation+".clx.username", null);
		}
		return userName;
	}
	
	/**
	 * Same two-level lookup as getCLXUserName, for the password.
	 */
	public static String getCLXPassword(String operation, String countryCode)
	{
		String password = AccountsConfiguration.getConfiguration(countryCode + "."+operation+".clx.password", null);
		if(!IAMUtil.isValid(password))
		{
			password = AccountsConfiguration.getConfiguration(operation+".clx.password", null);
		}
		return password;
	}

	public static String getTencentAppId(){
		return AccountsConfiguration.getConfigurationValue("cn.tencent.appid");
	}

	public static String getTencentAppkey(){
		return AccountsConfiguration.getConfigurationValue("cn.tencent.appvalue");
	}
	
	/**
	 * Reads <country>.clx.sender.id, with a fixed default when unset.
	 */
	public static String getCLXSenderId(String operation, String countryCode) {
		return AccountsConfiguration.getConfiguration(countryCode + ".clx.sender.id", "ZOHOMV");
	}
	
	/**
	 * Parses the provider's comma-separated configured operations into enum values once and caches
	 * the list, empty when unset, until clearCache. Each entry must be an exact constant name with
	 * no spaces, since valueOf throws IllegalArgumentException otherwise and nothing is cached for
	 * that provider.
	 */
	public static ArrayList<MobileTransactionTypes> getSupportedOperations(SMSProviders provider){
		if(supportedProviderUsecaseMap.get(provider.name()) == null) {
			// Locks on CLXImplementation.class rather than SMSUtil.class, so this load does not
			// contend with the other lazy loads here.
			synchronized (CLXImplementation.class) {
				if(supportedProviderUsecaseMap.get(provider.name()) == null) {
					String supportedOp = provider.getSupportedOperations();
					ArrayList<MobileTransactionTypes> supportedOperations = new ArrayList<MobileTransactionTypes>();
					if(Util.isValid(supportedOp)){
						String[] operations = supportedOp.split(",");
						if(operations.length > 0) {
							for (String op : operations) {
								supportedOperations.add(MobileTransactionTypes.valueOf(op));
							}
						}
					}
					supportedProviderUsecaseMap.put(provider.name(), supportedOperations);
				}
			}
		}
		return supportedProviderUsecaseMap.get(provider.name());
	}
	
	/**
	 * Maps an IAM error code string to a localized message for the request; errorCode must be
	 * non-null. Several codes share a message, and any unmatched code gets the anti-spam message.
	 */
	public static String getErrorMessage(HttpServletRequest request, String errorCode) {
		if (errorCode.equals(AS106.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.SMS.COUNTRY.BLOCKED");	
		} else if (errorCode.equals(AS107.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.SMS.BLOCKED.ANTISPAM");
		} else if (errorCode.equals(AS108.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.TRANSACTION.LIMIT.EXCEEDED");			
		} else if (errorCode.equals(AS109.getErrorCode())) {
			// Only AS109 adds an argument: the country name of the caller's IP, or null when the
			// lookup fails.
			IPInfo ipInfo = null;
			try {
				ipInfo = IPInfo.getIPInfo(request.getRemoteAddr());
			}catch(Exception e) {
				// country lookup failed; message goes out without the country name
			}
			return Util.getI18NMsg(request, "IAM.SMS.SIGNUP.SPAM.BLOCKED", ipInfo != null ? ipInfo.getCountryName() : null);
		} else if (errorCode.equals(AS110.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.CROSS.COUNTRY.SMS.BLOCKED");
		} else if (errorCode.equals(AS111.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.PHONE.ENTER.VALID.MOBILE");
		} else if (errorCode.equals(U116.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.PHONE.ENTER.VALID.MOBILE");
		} else if (errorCode.equals(ZCC100.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.PHONE.ENTER.VALID.MOBILE");
		} else if (errorCode.equals(U132.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.TFA.BANNER.MOBILE.COUNT.EXCEEDED");
		}  else if (errorCode.equals(AS101.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.ERROR.SPAM.MOBILE.RESTRICTED");
		}  else if (errorCode.equals(PH105.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.ERROR.INVALID.MOBILE.NUMBER");
		} else if (errorCode.equals(AS112.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.SMS.BLOCKED.ANTISPAM");
		} else if (errorCode.equals(AS113.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.MOBILE.ERROR.SPAM.IP.RESTRICTED");
		} else if (errorCode.equals(AS114.getErrorCode())) {
			return Util.getI18NMsg(request, "IAM.MOBILE.ERROR.SPAM.CALL.OPERATION.BLOCKED");
		}
		return Util.getI18NMsg(request, "IAM.SMS.BLOCKED.ANTISPAM");
	}
	
	/**
	 * Walks versions down from the latest and returns the first whose sms.terms.version.<n>.millis
	 * is set and not after the user's registration time. With latest 3, version 3 at 1000 and
	 * version 2 at 500, a user registered at 700 gets 2. An invalid user, or one registered before
	 * every configured version, gets the latest.
	 */
	public static int getTermsVersion(User user) {
		int latestVersion = AccountsConfiguration.SMS_TERMS_LATEST_VERSION.toIntValue();
		if(IAMUtil.isValid(user)) {
			for(int version=latestVersion; version >0; version--) {
				long versionMillis = (Long) AccountsConfiguration.getConfigurationTyped("sms.terms.version."+version+".millis", -1l);
				if(versionMillis != -1 && user.getRegisteredTime() >= versionMillis) {
					return version;
				}
			}
		}
		return latestVersion;
	}
	
	/**
	 * Prefixes the key with the start of the current UTC day in milliseconds, so keys change
	 * daily: at 90000000 ms the prefix is 86400000, and country "AB" with prefix "p" gives
	 * "86400000_ab_p".
	 */
	public static String getCurrentDayCountryUseCaseSmsThresholdKey(String countryCode, String useCasePrefix) {
		long currentTime = System.currentTimeMillis();
		return (currentTime - (currentTime % 86400000)) + "_"+countryCode.toLowerCase()+"_"+useCasePrefix;
	}
}
