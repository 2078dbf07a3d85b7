package com.adventnet.iam;

import java.util.Arrays;
import java.util.List;

import com.zoho.accounts.AccountsConfiguration;

/**
 * How a user's names are written for the country the user is of: in the countries that write the
 * family name first ("lastname.first.countries", country codes joined by commas), the last name
 * comes first.
 */
public class IAMAgentUserUtil {

	/**
	 * The first and last names joined by a blank, each trimmed; the one there is when the other
	 * is absent.
	 */
	public static String getUserFullName(String firstName, String lastName) {
		StringBuilder sb = new StringBuilder();
		if (IAMUtil.isValid(firstName)) {
			sb.append(firstName.trim());
		}
		if (IAMUtil.isValid(lastName)) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(lastName.trim());
		}
		return sb.toString();
	}

	public static String getFullNameAsPerCountry(String firstName, String lastName, String countryCode) {
		return isCountryUsingLastNameFirst(countryCode) ? getUserFullName(lastName, firstName) : getUserFullName(firstName, lastName);
	}

	/**
	 * The name written first for the country.
	 */
	public static String getCountryBasedFirstName(String firstName, String lastName, String countryCode) {
		return isCountryUsingLastNameFirst(countryCode) ? lastName : firstName;
	}

	/**
	 * The name written last for the country.
	 */
	public static String getCountryBasedLastName(String firstName, String lastName, String countryCode) {
		return isCountryUsingLastNameFirst(countryCode) ? firstName : lastName;
	}

	public static boolean isCountryUsingLastNameFirst(String countryCode) {
		if (!IAMUtil.isValid(countryCode)) {
			return false;
		}
		List<String> countries = Arrays.asList(AccountsConfiguration.getConfiguration("lastname.first.countries", "").toLowerCase().split("\\s*,\\s*")); //No I18N
		return countries.contains(countryCode.trim().toLowerCase());
	}
}
