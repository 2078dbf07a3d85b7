/*
 * Caches the timezones, countries and languages that the service API returns, with one instance
 * per language and one language list shared by all. Each getter fetches on its first call and
 * keeps the result. A failed or empty fetch yields null, which leaves the field unset, so the next
 * call fetches again. clearCache drops every instance and the language list, so later calls fetch
 * anew.
 */
package com.zoho.accounts;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.VO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The timezones, countries and languages that the accounts server offers, in one language. They
 * are fetched from the server (ServiceAPI._getGeoCodeDetailsData) once per language and kept until
 * the service cache is cleared.
 */
public class IAMGeoDetails
{
	private static final Logger LOGGER = Logger.getLogger(IAMGeoDetails.class.getName());

	/** What _getGeoCodeDetailsData returns. */
	public enum GEOType
	{
		ALL_TIMEZONES, COMPRESSED_TIMEZONES, COUNTRIES, LANGUAGES
	}

	private static final Map<String, IAMGeoDetails> INSTANCES = new ConcurrentHashMap<>();
	private static volatile List<LanguageDetails> languageDetails = null;

	private final String lang;
	private volatile List<TimeZoneDetails> timeZoneDetails = null;
	private volatile List<TimeZoneDetails> compressedTimeZoneDetails = null;
	private volatile List<CountryDetails> countryDetails = null;
	private volatile Map<String, CountryDetails> countryDetailsMap = null;

	private IAMGeoDetails(String lang)
	{
		this.lang = lang;
	}

	public static IAMGeoDetails getInstance(String lang)
	{
		// ConcurrentHashMap takes no null key, so a null language is kept under "" and fetches
		// pass "" on. computeIfAbsent makes one instance per language, even for concurrent
		// callers.
		return INSTANCES.computeIfAbsent(lang == null ? "" : lang, IAMGeoDetails::new);
	}

	public static void clearCache()
	{
		INSTANCES.clear();
		// The language list is static and outside INSTANCES, so it must be reset on its own.
		languageDetails = null;
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> fetch(String lang, GEOType type)
	{
		try
		{
			List<VO> list = IAMProxy._getIAMInstance().getServiceAPI()._getGeoCodeDetailsData(lang, type);
			if (list != null)
			{
				// The list is copied and then wrapped, so callers can't change what every later
				// call returns.
				return Collections.unmodifiableList(new ArrayList<T>((List<T>) (List<?>) list));
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Unable to get the " + type + " details for " + lang, e); //No I18N
		}
		return null;
	}

	public List<TimeZoneDetails> getTimeZoneDetails()
	{
		// This check has no lock, so concurrent first calls may each fetch; the last assignment is
		// kept.
		if (timeZoneDetails == null)
		{
			timeZoneDetails = fetch(lang, GEOType.ALL_TIMEZONES);
		}
		return timeZoneDetails;
	}

	public List<TimeZoneDetails> getCompressedTimeZoneDetails()
	{
		if (compressedTimeZoneDetails == null)
		{
			compressedTimeZoneDetails = fetch(lang, GEOType.COMPRESSED_TIMEZONES);
		}
		return compressedTimeZoneDetails;
	}

	public List<CountryDetails> getCountryDetails()
	{
		if (countryDetails == null)
		{
			countryDetails = fetch(lang, GEOType.COUNTRIES);
		}
		return countryDetails;
	}

	/** The countries by their two-letter code in lower case; null when they can't be had. */
	public Map<String, CountryDetails> getCountryDetailsMap()
	{
		List<CountryDetails> countries = getCountryDetails();
		// The map is built only once countries are had. A repeated code keeps the later country,
		// and LinkedHashMap keeps the fetched order.
		if (countryDetailsMap == null && countries != null)
		{
			Map<String, CountryDetails> map = new LinkedHashMap<>();
			for (CountryDetails country : countries)
			{
				map.put(country.getISO2CountryCode(), country);
			}
			countryDetailsMap = Collections.unmodifiableMap(map);
		}
		return countryDetailsMap;
	}

	/** The two-letter codes of the countries, in lower case. */
	public List<String> getCountryCodeList()
	{
		Map<String, CountryDetails> map = getCountryDetailsMap();
		// Each call returns a new mutable list, which is empty when the countries can't be had.
		return map == null ? new ArrayList<String>() : new ArrayList<String>(map.keySet());
	}

	public static List<LanguageDetails> getLanguageDetails()
	{
		if (languageDetails == null)
		{
			// Languages are fetched with no language.
			languageDetails = fetch(null, GEOType.LANGUAGES);
		}
		return languageDetails;
	}
}
