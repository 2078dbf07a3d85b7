package com.zoho.accounts.webclient.handlers.account;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Org;
import com.adventnet.iam.ServiceOrg;
import com.adventnet.iam.User;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.AccessTokenGenerator;
import com.zoho.accounts.internal.util.CSUtil;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.iam2.rest.ServiceOrgUtil;

/**
 * The data processing details an org gives about itself: the names of its industry sector and
 * sub-sector, kept as numbers on the org ("12-3" is sector 12, sub-sector 3) and shown by the
 * messages IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY.&lt;sector&gt; and
 * IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY.&lt;sector&gt;-&lt;sub-sector&gt;.
 */
public class DPAUtil {

	private static final Logger LOGGER = Logger.getLogger(DPAUtil.class.getName());

	/** The service org roles that may sign an org's data processing agreement. */
	private static final int[] ROLES = { AppServiceMember.UserRole.ADMIN.getRoleInt(), AppServiceMember.UserRole.MODERATOR.getRoleInt() };

	/** The parts of a company address, in the order they are written. */
	private static final String[] ADDRESS_KEYS = { "street", "city", "state", "postal_code", "country" }; //No I18N

	private static final String INDUSTRY_KEY_PREFIX = "IAM.PRIVACY.KYC.POPUP.ORG.INDUSTRY."; //No I18N

	/** The content type of the JSON bodies posted to the forms service. */
	public static final String contentType = "application/json"; //No I18N

	/** The data processing agreements an org can be shown, each named by its law. */
	public enum DPAType {
		GDPR, CCPA, UKDPA, INDIAN_PRIVACY_TERMS, POPIA_DPA;

		/**
		 * The agreement that the law of the country gives, by the lists of getUserApplicableDPA;
		 * the state does not change it.
		 */
		public static DPAType getDPAType(String country, String state) {
			if (IAMUtil.isValid(country)) {
				for (DPAType dpa : values()) {
					String countries = AccountsConfiguration.getConfiguration("dpa." + dpa.name().toLowerCase() + ".countries", getDefaultCountries(dpa)); //No I18N
					if (countries != null && ("," + countries.toLowerCase() + ",").contains("," + country.toLowerCase() + ",")) { //No I18N
						return dpa;
					}
				}
			}
			return GDPR;
		}
	}

	/**
	 * The user's business country, else the country of the user's locale; null when neither is
	 * kept.
	 */
	public static String getUserCountry(User user) {
		String country = getUserBusinessCountry(user);
		return IAMUtil.isValid(country) || user == null ? country : user.getCountry();
	}

	/**
	 * The details of the org zid among the orgs the user may sign the agreement for; null when
	 * the user may not.
	 */
	public static JSONObject getUserOrgDetails(User user, String zid) {
		try {
			return zid == null ? null : getAllowedOrgsList(user).get(zid);
		} catch (IAMException e) {
			LOGGER.log(Level.WARNING, "Unable to get the orgs of the user", e); //No I18N
			return null;
		}
	}

	/**
	 * The country the user does business from, as kept in the user_country property; null when
	 * none is stored.
	 */
	public static String getUserBusinessCountry(User user) {
		return user == null ? null : user.getUserProperty("user_country"); //No I18N
	}

	public static String getIndustrySectorName(int industrySectorType) {
		return I18NUtil.getMessage(INDUSTRY_KEY_PREFIX + industrySectorType);
	}

	public static String getIndustrySubSectorName(int industrySectorType, int industrySubSectorType) {
		return I18NUtil.getMessage(INDUSTRY_KEY_PREFIX + industrySectorType + "-" + industrySubSectorType); //No I18N
	}

	/**
	 * The access token of the forms service that keeps the agreements, made from the
	 * authentication token "forms.dpa.authtoken.name" of the app "forms.dpa.app.name". Without the
	 * cache, the token held from before is dropped and a new one is fetched. Null when none can be
	 * had.
	 */
	public static String getDpaFormsAccessToken(boolean fromCache) {
		String appName = AccountsConfiguration.getConfiguration("forms.dpa.app.name", "AaaServer"); //No I18N
		String tokenName = AccountsConfiguration.getConfiguration("forms.dpa.authtoken.name", "dpaforms"); //No I18N
		if (!fromCache) {
			AccessTokenGenerator.clearAccessToken(appName + "_" + tokenName); //No I18N
		}
		return AccessTokenGenerator.geAccessTokenForkey(appName, tokenName, AccountsConfiguration.getConfiguration("forms.access.token.url", null)); //No I18N
	}

	/**
	 * The agreement that the law of the user's business country (else of the user's country)
	 * gives: the countries of each are listed in "dpa.&lt;type&gt;.countries" (ISO2 codes). GDPR
	 * where no list names the country.
	 */
	public static DPAType getUserApplicableDPA(User user) {
		String country = getUserBusinessCountry(user);
		if (!IAMUtil.isValid(country) && user != null) {
			country = user.getCountry();
		}
		if (IAMUtil.isValid(country)) {
			for (DPAType dpa : DPAType.values()) {
				String countries = AccountsConfiguration.getConfiguration("dpa." + dpa.name().toLowerCase() + ".countries", getDefaultCountries(dpa)); //No I18N
				if (countries != null && ("," + countries.toLowerCase() + ",").contains("," + country.toLowerCase() + ",")) { //No I18N
					return dpa;
				}
			}
		}
		return DPAType.GDPR;
	}

	private static String getDefaultCountries(DPAType dpa) {
		switch (dpa) {
		case CCPA:
			return "us"; //No I18N
		case UKDPA:
			return "gb"; //No I18N
		case INDIAN_PRIVACY_TERMS:
			return "in"; //No I18N
		case POPIA_DPA:
			return "za"; //No I18N
		default:
			return null;
		}
	}

	/**
	 * The state of the agreement of each org that the user may sign it for, as the forms service
	 * gives it (posted to the url, else to "forms.&lt;type&gt;.get.action.url"). Null when the user
	 * has no such org, no token can be had or the service does not answer.
	 */
	public static JSONObject getOrgStatus(User user, DPAType dpa, String url) {
		try {
			Map<String, JSONObject> orgs = getAllowedOrgsList(user);
			if (orgs.isEmpty()) {
				return null;
			}
			String actionUrl = IAMUtil.isValid(url) ? url : AccountsConfiguration.getConfiguration("forms." + dpa.name().toLowerCase() + ".get.action.url", null); //No I18N
			String accessToken = getDpaFormsAccessToken(true);
			if (!IAMUtil.isValid(actionUrl) || !IAMUtil.isValid(accessToken)) {
				return null;
			}
			JSONObject request = new JSONObject();
			request.put("zid", new JSONArray(orgs.keySet())); //No I18N
			request.put("email", user.getContactEmail()); //No I18N
			Map<String, String> headers = new HashMap<>();
			headers.put("Authorization", "Bearer " + accessToken); //No I18N
			headers.put("accept", contentType); //No I18N
			String response = CSUtil.connectAndPost(actionUrl, 3000, request.toString(), null, headers, contentType);
			return IAMUtil.isValid(response) ? new JSONObject(response) : null;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to get the " + dpa + " status of the orgs", e); //No I18N
			return null;
		}
	}

	/**
	 * The orgs the user may sign the agreement for, by id: the user's own org when the user is an
	 * admin of it, and the service orgs (CREATOR) where the user is an admin or moderator, whose
	 * details also hold their org_type. Kept on the request for its later calls.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, JSONObject> getAllowedOrgsList(User user) throws IAMException {
		HttpServletRequest request = IAMUtil.getCurrentRequest();
		if (request != null && request.getAttribute("dpa_data_map") instanceof Map) {
			return (Map<String, JSONObject>) request.getAttribute("dpa_data_map");
		}
		Map<String, JSONObject> allowedOrgs = new HashMap<>();
		if (user == null) {
			return allowedOrgs;
		}
		if (user.isOrgAdmin() && IAMUtil.isValidZid(user.getZoid())) {
			Org org = com.adventnet.iam.internal.Util.ORGAPI.getOrg(IAMUtil.getLong(user.getZoid()));
			if (org != null) {
				JSONObject orgDetails = new JSONObject();
				orgDetails.put("org_name", org.getOrgName()); //No I18N
				orgDetails.put("service_name", "accounts"); //No I18N
				allowedOrgs.put(user.getZoid(), orgDetails);
			}
		}
		for (int role : ROLES) {
			List<ServiceOrg> serviceOrgs = com.adventnet.iam.internal.Util.serviceOrgAPI.getServiceOrgs(AccountsConstants.OrgType.CREATOR.getType(), IAMUtil.getLong(user.getZuid()), role);
			if (serviceOrgs != null) {
				for (ServiceOrg serviceOrg : serviceOrgs) {
					AccountsConstants.OrgType orgType = AccountsConstants.OrgType.valueOf(serviceOrg.getOrgType(), true, false);
					JSONObject orgDetails = new JSONObject();
					orgDetails.put("org_name", serviceOrg.getOrgName()); //No I18N
					orgDetails.put("service_name", orgType.getServiceName().toLowerCase()); //No I18N
					orgDetails.put("org_type", ServiceOrgUtil.getconvertedOrgType(orgType.getType())); //No I18N
					allowedOrgs.put(serviceOrg.getZsoid(), orgDetails);
				}
			}
		}
		if (request != null) {
			request.setAttribute("dpa_data_map", allowedOrgs); //No I18N
		}
		return allowedOrgs;
	}

	/**
	 * The industry sectors by number, as far as the messages name them (1, 2, ... up to the first
	 * number without a message).
	 */
	public static JSONObject getIndustrySectorDetails() {
		JSONObject sectors = new JSONObject();
		for (int sector = 1; isNamed(String.valueOf(sector)); sector++) {
			sectors.put(String.valueOf(sector), getIndustrySectorName(sector));
		}
		return sectors;
	}

	/**
	 * The sub-sectors of each industry sector, by "&lt;sector&gt;-&lt;sub-sector&gt;".
	 */
	public static JSONObject getIndustrySubSectorDetails() {
		JSONObject subSectors = new JSONObject();
		for (int sector = 1; isNamed(String.valueOf(sector)); sector++) {
			for (int subSector = 1; isNamed(sector + "-" + subSector); subSector++) { //No I18N
				subSectors.put(sector + "-" + subSector, getIndustrySubSectorName(sector, subSector)); //No I18N
			}
		}
		return subSectors;
	}

	private static boolean isNamed(String industry) {
		String key = INDUSTRY_KEY_PREFIX + industry;
		return I18NUtil.isValidI18NMessage(key, I18NUtil.getMessage(Locale.ENGLISH, key));
	}

	/**
	 * A company address as one line: its street, city, state, postal code and country, each that
	 * is given, joined by ", ".
	 */
	public static String getAddress(JSONObject address) {
		StringBuilder sb = new StringBuilder();
		for (String key : ADDRESS_KEYS) {
			String part = address == null ? null : address.optString(key, null);
			if (IAMUtil.isValid(part)) {
				sb.append(sb.length() > 0 ? ", " : "").append(part); //No I18N
			}
		}
		return sb.toString();
	}
}
