package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.IAMGeoDetails;

import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class is used to show the banner for the user when the user service
 * language is different from the user preferred language.
 *
 */
public class LanguageChangeAnnouncement extends AnnouncementInterface
{
	@Override
	public boolean isAnnouncementRequired(HttpServletRequest req, User user, AppResourceProto.App.AppAnnouncement appAnnouncement)
	{
		String lan = req.getParameter("service_language");
		String prefLan = user.getLanguage();
		// The comparison is exact and case-sensitive, so "EN" against a preference of "en" still
		// shows the banner.
		if(IAMUtil.isValid(lan) && !lan.equals(prefLan)) {
			return true;
		}
		return false;
	}
	
	/**
	 * This method is used to add the localized language details and its code
	 * and also prefered language of the user's to the template. Based on this
	 * the template will be shown to the user.
	 */
	@Override
	public HashMap<String, Object> getDataMap(HttpServletRequest req, User user)
	{
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("languages", IAMGeoDetails.getLanguageDetails());	
		String serviceLan = req.getParameter("service_language");
		// Assumes service_language is present. A missing parameter throws here.
		Locale serviceLocale = new Locale(serviceLan);
		dataMap.put("serviceLangCode", serviceLan.toLowerCase());
		// Each language name is shown in its own language, for example "fr" gives "français".
		dataMap.put("serviceLanguage", serviceLocale.getDisplayLanguage(serviceLocale));
		if(IAMUtil.isValid(user.getLanguage())) 
		{
			Locale preferedLocale = new Locale(	user.getLanguage());
			dataMap.put("preferedLanguage",  preferedLocale.getDisplayLanguage(preferedLocale));
			// contextpath is added only when the user has a preferred language.
			dataMap.put("contextpath", req.getContextPath());
		}
		return dataMap;
	}
}
