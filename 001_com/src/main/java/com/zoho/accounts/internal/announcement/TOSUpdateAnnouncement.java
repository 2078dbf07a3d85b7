/*
 * Decides whether a user sees a terms-of-service and privacy update announcement, and builds the
 * data that announcement renders. isAnnouncementRequired filters users by blocked country, by
 * registration time against the configured update time, by whether any of their services has the
 * update section enabled, and by admin role. getDataMap groups the user's services into lowercase
 * divisions and resolves each division's links through a three-level configuration fallback. It
 * also adds a localized "what changed" message and the live date from getTOSLiveDate. Both methods
 * and getTOSLiveDate read the same "tos.update.time" value.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.AppServiceMember;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.accounts.webclient.handlers.account.DPAUtil;
import com.zoho.iam2.rest.CSPersistenceAPIImpl;
import com.zoho.iam2.rest.ServiceOrgUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class TOSUpdateAnnouncement extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(TOSUpdateAnnouncement.class.getName());


	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement) {
		/* Announcement should not be shown to
		 * 1. The user who are registered after ToS update
		 * 2. If user's not belongs to any of the services, for which ToS is updated, then announcement should not be shown
		 */

		try {

			// The default is an empty list, so no country is blocked unless one is configured.
			List<String> tosBlockedCountries = (List<String>) AccountsConfiguration.getConfigurationTyped("tos.update.disabled.countries", new ArrayList<String>());
			if (tosBlockedCountries != null && tosBlockedCountries.contains(DPAUtil.getUserCountry(user))) {
				return false;
			}

			// With the -1 default, any non-negative registration time passes the >= check, so the
			// announcement stays hidden until a real update time is set. A non-numeric value
			// throws, and the catch below turns that into false.
			long tosUpdatedTime = Long.parseLong(AccountsConfiguration.getConfiguration("tos.update.time", "-1"));

			if (user.getRegisteredTime() >= tosUpdatedTime) {
				return false;
			}

			boolean userServicePolicyUpdated = false;
			Collection<Service> serviceList = CSPersistenceAPIImpl.getUserServices(user.getZUID());
			if (serviceList != null) {
				for (Service service : serviceList) {
					// The per-service key defaults to true, so a service counts as updated unless
					// its key is set to false. For example, a service whose getService is "Zoho"
					// reads "enable.zoho.tosupdate.section". A SITE24X7 service also passes if the
					// site24x7 key is on. The loop stops at the first match.
					if ((boolean) AccountsConfiguration.getConfigurationTyped("enable." + service.getService().toLowerCase() + ".tosupdate.section", true) || (service.getServiceName().equalsIgnoreCase("SITE24X7") && (boolean) AccountsConfiguration.getConfigurationTyped("enable.site24x7.tosupdate.section", true))) {
						userServicePolicyUpdated = true;
						break;
					}
				}
			}

			if (!userServicePolicyUpdated) {
				return false;
			}

			// Once a service qualifies, org super admins always see the announcement, whatever the
			// flag below says.
			if (user.isOrgSuperAdmin()) {
				return true;
			}

			// With the flag on, only org admins and non-org users who administer a service org
			// qualify. Otherwise any user who administers a service org qualifies, since a
			// non-null lookup result is treated as having one.
			if ((boolean) AccountsConfiguration.getConfigurationTyped("hide.tos.announcement.to.orguser.serviceorg.admin", false)) {
				/* If user is org admin/service org admin, then announcement should be shown */
				return user.isOrgAdmin() || !user.isOrgUser() && ServiceOrgUtil.getUserServiceOrgs(user.getZUID(), AppServiceMember.UserRole.ADMIN.getRoleInt()) != null;
			}

			return ServiceOrgUtil.getUserServiceOrgs(user.getZUID(), AppServiceMember.UserRole.ADMIN.getRoleInt()) != null;
		} catch (Exception e) {
			// Any failure in the checks above is logged and leaves the announcement hidden.
			LOGGER.log(Level.SEVERE, "Exception occured while check for TOS Update announcement::", e);
		}

		return false;
	}

	/**
	 * Returns an empty map when the user has no services, and null when any step throws.
	 */
	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		try {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			/* ToS urls */
			String termsUrl = Util.getTermsOfServiceURL(req, null);

			HashMap<String, Object> divisionalUrls;
			Collection<Service> serviceList = CSPersistenceAPIImpl.getUserServices(user.getZUID());
			if (serviceList == null) {
				return dataMap;
			}
			String country = DPAUtil.getUserCountry(user);
			DPAUtil.DPAType dpaType = DPAUtil.DPAType.getDPAType(country, user.getState());
			divisionalUrls = new HashMap<String, Object>();
			// The set removes duplicates, so services sharing a division produce one entry.
			// SITE24X7 is matched by service name, and the rest are keyed by lowercase getService.
			Set<String> userServiceDivisions = new HashSet<String>();
			for (Service service : serviceList) {
				if (service.getServiceName().equalsIgnoreCase("SITE24X7")) {
					userServiceDivisions.add("site24x7");
				} else {
					userServiceDivisions.add(service.getService().toLowerCase());
				}
			}
			for (String userServiceDivision : userServiceDivisions) {

				// Skips divisions with the same per-division flag that isAnnouncementRequired
				// checks, so those divisions get no URLs.
				if (!(boolean) AccountsConfiguration.getConfigurationTyped("enable." + userServiceDivision + ".tosupdate.section", true)) {
					continue;
				}

				// The region stays "all" unless DPA-based regions are on and the user's DPA type
				// matches; Indian privacy terms apply only to the Zoho division. For example, a
				// UKDPA user gets region "ukdpa".
				String region = "all";
				if ((boolean) AccountsConfiguration.getConfigurationTyped("dpa.based.tos.region.update", true)) {
					if ((DPAUtil.DPAType.INDIAN_PRIVACY_TERMS == dpaType && AccountsInternalConst.Services.Zoho.name().equalsIgnoreCase(userServiceDivision)) ||
							(DPAUtil.DPAType.UKDPA == dpaType) ||
							(DPAUtil.DPAType.POPIA_DPA == dpaType) ||
							(DPAUtil.DPAType.CCPA == dpaType)) {
						region = dpaType.name().toLowerCase();
					}
				}
				HashMap<String, String> urls = new HashMap();
				if ((boolean) AccountsConfiguration.getConfigurationTyped("terms.section.update", true)) {
					// Setting this once any division is processed is enough to show the ToS
					// section.
					dataMap.put("show_tos", true);
					// The lookup runs most specific first. For country "GB", division "zoho" and
					// region "ukdpa", it tries "GB.zoho.ukdpa.tos.url", then "zoho.ukdpa.tos.url",
					// then the request-derived terms URL, then "tos.url". The summary and
					// comparison links below skip the request-derived step.
					String tosUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".tos.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".tos.url", termsUrl != null ? termsUrl : AccountsConfiguration.getConfigurationValue("tos.url")));
					urls.put(userServiceDivision + "_tos_url", tosUrl);

					String tosSummaryUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".tos.summary.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".tos.summary.url", AccountsConfiguration.getConfigurationValue("tos.url")));
					urls.put(userServiceDivision + "_tos_summary_url", tosSummaryUrl);

					String tosComparisonUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".tos.comparison.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".tos.comparison.url", AccountsConfiguration.getConfigurationValue("tos.url")));
					urls.put(userServiceDivision + "_tos_comparison_url", tosComparisonUrl);
				}

				if ((boolean) AccountsConfiguration.getConfigurationTyped("privacy.section.update", true)) {
					dataMap.put("show_privacy", true);
					/* Privacy Policy */
					String privacySummaryUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".privacy.summary.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".privacy.summary.url", AccountsConfiguration.getConfigurationValue("privacy.url")));
					urls.put(userServiceDivision + "_privacy_summary_url", privacySummaryUrl);

					String privacyComparisonUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".privacy.comparison.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".privacy.comparison.url", AccountsConfiguration.getConfigurationValue("privacy.url")));
					urls.put(userServiceDivision + "_privacy_comparison_url", privacyComparisonUrl);

					String privacyUrl = AccountsConfiguration.getConfiguration(country + "." + userServiceDivision + "." + region + ".privacy.url", AccountsConfiguration.getConfiguration(userServiceDivision + "." + region + ".privacy.url", AccountsConfiguration.getConfigurationValue("privacy.url")));
					urls.put(userServiceDivision + "_privacy_url", privacyUrl);
				}

				// A division's map is empty when both section flags are off.
				divisionalUrls.put(userServiceDivision, urls);

			}
			/* Content Updated */
			String updatedContentKey = dataMap.containsKey("show_privacy") && dataMap.containsKey("show_tos") ? "TOS.PRIVACY" : (dataMap.containsKey("show_tos") ? "TOS" : "PRIVACY");

			String updatedContent = I18NUtil.getMessage("IAM.TOS.ANNOUNCEMENT.UPDATED." + updatedContentKey);
			dataMap.put("updated_content", updatedContent);

			dataMap.put("country", country);
			dataMap.put("tos_urls", divisionalUrls);

			dataMap.put("tos_live_date", getTOSLiveDate());
			return dataMap;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while load announcement data::", e);
		}

		return null;
	}
	/**
	 * Adds the reflect duration to the update time; the default is 30 days, that is 2,592,000,000
	 * ms. The result is formatted with the JVM's default locale and time zone, and a non-numeric
	 * update time throws NumberFormatException.
	 */
	private String getTOSLiveDate() {
		long tosUpdateMillis = Long.parseLong(AccountsConfiguration.getConfiguration("tos.update.time", "-1"));
		return new SimpleDateFormat("dd MMMM yyyy").format(new Date(tosUpdateMillis + (long) AccountsConfiguration.getConfigurationTyped("tos.update.reflect.duration", 30 * 24 * 60 * 60 * 1000L)));
	}

}
