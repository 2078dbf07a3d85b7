package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.OrgPolicy;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.SystemResourceProto;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.internal.util.IPInfo;
import com.zoho.accounts.phone.SMSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner asking the user to confirm country, state and time zone against the values derived from
 * their IP.
 */
public class TimeZoneUpdate extends AnnouncementInterface {
    private static final Logger LOGGER = Logger.getLogger(TimeZoneUpdate.class.getName());
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement)
	{
		if(user!=null) {
			try {
				/* If already timezone is set by user, we will show only if user changed country/state way of Invalid timezone case. */
				boolean isUserAllowedToChangeTZ = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName());
				boolean isUserTZValid = false;
				TimeZone userTZ = null;
				// The assignments sit inside the condition, so isUserTZValid and userTZ are only
				// set when the policy allows changes. TimeZone.getTimeZone returns GMT for unknown
				// IDs, so a differing ID means the stored ID is not recognised as-is.
				if (isUserAllowedToChangeTZ && (isUserTZValid = IAMUtil.isValid(user.getTimezone())) && !((userTZ = TimeZone.getTimeZone(user.getTimezone())).getID().equals(user.getTimezone()))) {
					// invalid timezone case
					return true;
				}
				// Without IP data there is nothing to compare against, so the banner is hidden.
				IPInfo ipInfo = IPInfo.getIPInfo(req);
				if (ipInfo == null) {
					return false;
				}

				if (IAMUtil.isValid(user.getCountry()) && user.getCountry().equalsIgnoreCase(ipInfo.getCountryCode())) {
					Map<String, List<String>> countryState = Util.getCountryVsStateList();
					//Show banner if user didn't choose the proper state(Country is chosen though) for a State enforced country, when he came to ZAID 1st time
					if (countryState != null && countryState.containsKey(ipInfo.getCountryCode()) && (!IAMUtil.isValid(user.getState()) || !countryState.get(ipInfo.getCountryCode()).contains(user.getState()))) {
						return true;
					}
				} else {
					// A missing stored country, or one that differs from the IP country, always
					// shows the banner, whatever the time zone policy.
					return true;
				}

				// If user country is same and user timezone is different from what obtained from his IP.
				if (isUserAllowedToChangeTZ) {   // timezone banner will be shown only if user is allowed to change the timezone, based on the policy.
					ArrayList<TimeZone> timeZone = com.zoho.accounts.internal.util.Util.getTimeZones(req, ipInfo);
					if (timeZone != null && timeZone.size() > 0) {
						// userTZ is non-null only when the policy allowed changes and the stored
						// zone was valid. Only raw offsets are compared, so any IP zone with the
						// same standard offset suppresses the banner, whatever its DST rules.
						if (isUserTZValid && userTZ != null) {
							// if already timezone set by user is valid and is in list of timezones got from his new ip , then we won't show it again
							for (TimeZone Tz : timeZone) {
								if (Tz.getRawOffset() == userTZ.getRawOffset()) { // if user already seen and chosen this timezone as his preference, no need to show again.
									return false;
								}
							}
						}
						return true; // Current timezone as per his IP is different from what saved in his accounts.
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while while fetching the IP address", e);
			}
		}
		return false;
	}
	/**
	 * Always returns a map. After an exception it may hold only the keys put before the failure.
	 */
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("isMobile", Util.isMobileUserAgent(req));
		try {
			IPInfo ipInfo = IPInfo.getIPInfo(req);
			boolean isUserTZValid = false;
			JSONArray country_List = new JSONArray();
			JSONArray country_Codes = new JSONArray();
			List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();
			if(countryList!=null)
			{
				for (SystemResourceProto.ISDCode country : countryList) {
					country_List.put(country.getCountryName());
					country_Codes.put(country.getCountryCode());
				}
			}
			
			Map<String, List<String>> countryStates = Util.getCountryVsStateList();
			
			String userState = com.zoho.accounts.internal.util.Util.isValid(user.getState())? user.getState() : "";
			// A stored state that is not in the list for the stored country is sent as empty, so
			// the UI does not preselect it.
			if(countryStates != null && countryStates.containsKey(user.getCountry())){
				if(!countryStates.get(user.getCountry()).contains(user.getState())) {
					userState = "";
				}
			}
			
			dataMap.put("current_countryName", com.zoho.accounts.internal.util.Util.isValid(user.getCountry()) ? SMSUtil.getISDCountryName(user.getCountry()) : "");
			// isUserTZValid is set here and read again when computing is_invalid_tz_case below.
			dataMap.put("current_timezone", (isUserTZValid = com.zoho.accounts.internal.util.Util.isValid(user.getTimezone()))? com.zoho.accounts.internal.util.Util.getFormattedTimeZone(user.getTimezone()) : "");
			dataMap.put("current_stateName", userState); // fetch from user obj and send
			dataMap.put("current_countryCode", com.zoho.accounts.internal.util.Util.isValid(user.getCountry()) ? SMSUtil.getCountryCode(user.getCountry()) : "");
			dataMap.put("CountryList", country_List);
			dataMap.put("country_Codes", country_Codes);
			dataMap.put("states", new JSONObject(countryStates));

			if (ipInfo != null) {
				dataMap.put("user_country_name", ipInfo.getCountryName() != null ? ipInfo.getCountryName().toLowerCase() : "");
				dataMap.put("user_country_code", ipInfo.getCountryCode() != null ? ipInfo.getCountryCode() : "");
				dataMap.put("user_statename", ipInfo.getRegion() != null ? ipInfo.getRegion() : ""); // from the obj
				dataMap.put("user_timezone_val", ipInfo.getTimeZoneID() != null ? com.zoho.accounts.internal.util.Util.getFormattedTimeZone(Util.getFormattedTimezoneID(ipInfo.getTimeZoneID())) : "");
				/* If user's existing state is not allowed for the user's country, then user will be coerced to update state after selecting country in the UI */
				if (countryStates != null && countryStates.containsKey(ipInfo.getCountryCode())) {
					if(!IAMUtil.isValid(user.getState()) || !countryStates.get(ipInfo.getCountryCode()).contains(user.getState())){
						dataMap.put("is_StateUpdateRequired", true);
					}
				}
			}

			JSONArray timezone_List = new JSONArray();
			if (IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName())) {
				String lang = Util.getLocale(req, true).getLanguage();

				List<TimeZoneDetails> timezone_details = IAMGeoDetails.getInstance(lang).getTimeZoneDetails();

				for (TimeZoneDetails timezone : timezone_details) {
					long offset = timezone.getOffSet();
					// For example, an offset of 19,800,000 ms gives 5 hours and 30 minutes: "(GMT
					// +5:30) name (id)". Negative offsets get their sign from %d itself.
					String disp = String.format("(GMT %s%d:%02d) %s (%s)", offset < 0 ? "" : "+",
							offset / (1000 * 60 * 60),
							(offset / (1000 * 60)) % 60,
							timezone.getDisplayName(),
							timezone.getId());
					timezone_List.put(disp);
				}
			}
			dataMap.put("timezone_List", timezone_List);
			dataMap.put("is_invalid_tz_case", isUserTZValid && !TimeZone.getTimeZone(user.getTimezone()).getID().equals(user.getTimezone()) ? true : false);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while while fetching the IP address", ex);
		}
		return dataMap;
	}
}
