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
import com.zoho.accounts.webclient.util.WebClientUtil;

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
 * <p>
 * 
 * Announcement type for TimeZone Update.
 * 
 */
public class TimeZoneUpdate extends AnnouncementInterface {

	private static final Logger LOGGER = Logger.getLogger(TimeZoneUpdate.class.getName());
	
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req,
			User user, AppResourceProto.App.AppAnnouncement anmt) {
		if (user != null)
		{
			try 
			{
				// A missing country, or a missing state for a country with states, shows the
				// announcement before the org policy is checked.
				if (!IAMUtil.isValid(user.getCountry()))	//Triggering announcement if Country code is null
					return true;
				
				Map<String, List<String>> countryStates = Util.getCountryVsStateList(); 
				// This lookup expects the country key in lower case.
				if(countryStates != null && countryStates.containsKey(user.getCountry().toLowerCase()) && !IAMUtil.isValid(user.getState())) //Triggering announcement if user country is having state and if no state present user db
				{
					return true;
				}
				
				// From here on, the org policy must allow timezone changes.
				if(!IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName())) 
					return false;
				
				TimeZone userTZ = null;
				// TimeZone.getTimeZone returns GMT for unknown IDs, so an ID that does not
				// round-trip is improper. userTZ is set only when the stored timezone is
				// non-empty.
				if(!(IAMUtil.isValid(user.getTimezone()) && (userTZ = TimeZone.getTimeZone(user.getTimezone())).getID().equals(user.getTimezone())))		// If Timezone is NULL or Improper TimeZone
				{
					return true;
				}
				else if (!Util.updateToLatestTimeZone(user.getTimezone()).equals(user.getTimezone()))	// If a Deprecated Timezone
				{
					// Shown only when the user is enabled for the old-timezone update feature
					if (Util.isUserAllowedForFeature("enable.old.timezone.update.announcement",	
							"old.timezone.update.announcement.enabled.orgs", user.getZaid(), user.getZuid())) {
						// The deprecated-zone case is logged only when this config flag is on.
						// Users not enabled for the feature fall through to the IP checks.
						if ((Boolean) com.zoho.accounts.AccountsConfiguration.getConfigurationTyped("enable.log.for.old.timezone.users", false)) {
							LOGGER.log(Level.INFO, "Showing timezone-update announcement for a random user having old timezone {0} with ZUID {1}.", new Object[] {user.getTimezone(), user.getZuid()});
						}
						return true;
					}
				}
				
				// Without IP info the location cannot be compared, so nothing is shown.
				IPInfo userIp = IPInfo.getIPInfo(req);
				if (userIp == null)
					return false;
				
				// A null IP country code also differs here and shows the announcement.
				if(!user.getCountry().equalsIgnoreCase(userIp.getCountryCode())) // If Country does not match with current userIp
					return true;	
				
				ArrayList<TimeZone> timeZone = com.zoho.accounts.internal.util.Util.getTimeZones(req, userIp);
				if(timeZone != null && timeZone.size() > 0)
				{
					if (userTZ != null)
					{
						for(TimeZone Tz : timeZone) {
							// Only raw offsets are compared, so DST rules and zone names are
							// ignored.
							if(Tz.getRawOffset() == userTZ.getRawOffset())		// If TimeZone matches with current user Ip
								return false;
						}
						return true;
					}
					else	// If Timezone is improper
						return true;
				}
				else
				{
					// No candidate zones for the IP means no mismatch can be shown.
					return false;
				}
			} 
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Exception while checking if timezone-update announcement is required ", e);
			}
		}
		return false;
	}

	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req,
			User user) 
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		try 
		{
			IPInfo ipInfo = IPInfo.getIPInfo(req);
			
			JSONArray country_List = new JSONArray();
			JSONArray country_Codes = new JSONArray();
			
			// fetching allowed ISD code list
			List<SystemResourceProto.ISDCode> countryList = SMSUtil.getAllowedISDCodes();
			if(countryList != null)
			{
				for(SystemResourceProto.ISDCode country: countryList)
				{
					country_List.put(country.getCountryName());
					country_Codes.put(country.getCountryCode());
				}
			}
			
			boolean isUserTZValid = IAMUtil.isValid(user.getTimezone()); //Value of timezone present in the DB
			boolean isUserCCValid = IAMUtil.isValid(user.getCountry());	 //Value of contry code present in the DB
			if(!isUserTZValid || !isUserCCValid)	// When user timezone or cc is missing is our database.
			{
				dataMap.put("is_data_update_case", true);
			}
			
			Map<String, List<String>> countryStates = Util.getCountryVsStateList(); 
			String userState = com.zoho.accounts.internal.util.Util.isValid(user.getState()) ? user.getState() : "";
			if(countryStates != null && isUserCCValid && countryStates.containsKey(user.getCountry()))
			{
				// A state not in the country's list is blanked and marked as a data-update case.
				if(!countryStates.get(user.getCountry()).contains(user.getState())) // When user is having state but the value is not acceptable (improper)
				{
					userState = "";
					dataMap.put("is_data_update_case", true);
				}
			}
			
			//User-state labeled from DB
			dataMap.put("user_country_name", isUserCCValid ? SMSUtil.getISDCountryName(user.getCountry()) : "");
			dataMap.put("user_country_code", isUserCCValid ? SMSUtil.getCountryCode(user.getCountry()) : "");
			dataMap.put("user_timezone", isUserTZValid ? com.zoho.accounts.internal.util.Util.getFormattedTimeZone(user.getTimezone()) : "");
			dataMap.put("user_state_name", userState);
			
			//Country and states Details
			dataMap.put("country_list", country_List);
			dataMap.put("country_codes", country_Codes);
			dataMap.put("states", new JSONObject(countryStates));
			
			// Policy allowed CHANGE_TIMEZONE or not
			boolean isUserAllowedToChangeTZ = IAMUtil.checkOrgPolicy(user, OrgPolicy.Policy.CHANGE_TIMEZONE.getName());
			dataMap.put(OrgPolicy.Policy.CHANGE_TIMEZONE.getName() , isUserAllowedToChangeTZ);
			
			//Resetting values with latest values
			TimeZone userTZ = null;
			boolean isImproperTZCase = false;
			boolean isOldTimeZoneCase = false;
			if(isUserTZValid)
			{
				userTZ = TimeZone.getTimeZone(user.getTimezone());
				// Improper means the ID does not round-trip through TimeZone. Old zones are
				// checked only for proper IDs.
				isImproperTZCase = !userTZ.getID().equals(user.getTimezone());
				isOldTimeZoneCase = !isImproperTZCase && !Util.updateToLatestTimeZone(user.getTimezone()).equals(user.getTimezone());
			}
			
			// if IP info is present the labeling it with IP data which will be passed as current timezone and Country as suggestion
			if(ipInfo != null)
			{
				
				//Current IP Details
				dataMap.put("current_country_name", ipInfo.getCountryName() != null ? ipInfo.getCountryName().toLowerCase() : "");
				dataMap.put("current_country_code", ipInfo.getCountryCode() != null ? ipInfo.getCountryCode() : "");
				dataMap.put("current_state_name", ipInfo.getRegion() != null ? ipInfo.getRegion() : "");
				dataMap.put("current_timezone", ipInfo.getTimeZoneID() != null ? com.zoho.accounts.internal.util.Util.getFormattedTimeZone(Util.getFormattedTimezoneID(ipInfo.getTimeZoneID())) : "");
				
				if(isUserAllowedToChangeTZ) // If user is allowed to change TimeZone then only will show personalized message
				{
					// A country change takes priority over a timezone offset mismatch.
					if(isUserCCValid && !user.getCountry().equalsIgnoreCase(ipInfo.getCountryCode()))	// If Country Changed then a Location update case
					{
						dataMap.put("is_loc_update_case", true);
					}
					else if(isUserTZValid && !isImproperTZCase) // if TimeZone is valis and not improper
					{
						boolean isLocationUpdateCase = true;
						ArrayList<TimeZone> timeZone = com.zoho.accounts.internal.util.Util.getTimeZones(req, ipInfo);
						if(timeZone != null && timeZone.size() > 0)
						{
							for(TimeZone Tz : timeZone) {
								if(Tz.getRawOffset() == userTZ.getRawOffset())
								{
									isLocationUpdateCase = false;
									break;
								}
							}
							// The key is set only when the IP yields at least one candidate zone.
							dataMap.put("is_loc_update_case", isLocationUpdateCase);
						}
					}
				}
				
			}
			
			if(isUserAllowedToChangeTZ) // If user is allowed to change then only we will show timzone-list,since only that page will be visible in UI.
			{
				JSONArray timezoneList = new JSONArray(); 
				String lang = Util.getLocale(req, true).getLanguage();
				List<TimeZoneDetails> timezone_details = IAMGeoDetails.getInstance(lang).getTimeZoneDetails();
				for(TimeZoneDetails timezone : timezone_details)
				{
					long offset = timezone.getOffSet();
					// Division truncates toward zero, so both parts are taken as absolute values.
					// For example, -12600000 ms gives "(GMT -03:30)" and 19800000 gives "(GMT
					// +05:30)".
					String disp = String.format(
							"(GMT %s%02d:%02d) %s (%s)", 
							offset < 0 ? "-":"+",
							Math.abs(offset / (60 * 60 * 1000)),
							Math.abs((offset / (60 * 1000)) % 60),
							timezone.getDisplayName(), 
							timezone.getId());
					timezoneList.put(disp);
				}
				dataMap.put("timezone_list", timezoneList);
				// Deprecated zones are reported to the page as improper as well.
				dataMap.put("is_improper_tz_case", isImproperTZCase || isOldTimeZoneCase);
				dataMap.put("currentTimezonesList", WebClientUtil.tzCn(req));
			}
			
		} 
		catch (Exception ex) 
		{
			LOGGER.log(Level.SEVERE, "Exception while getting data for timezone-update announcement ", ex);
		}
		return dataMap;
	}

}
