/*
 * Two public endpoints that write JSON straight to the servlet response. getLocaleInformation
 * builds time zone, language and country lists, filtered by the geocode parameter. It writes them
 * as plain JSON or as a JavaScript variable assignment, and a configuration flag can disable it.
 * getMobileAppDetails lists the mobile apps for an app type and device type, adding localised text
 * looked up from the app's name.
 */
package com.zoho.accounts.external;

import com.adventnet.iam.internal.Util;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.CountryDetails;
import com.zoho.accounts.IAMGeoDetails;
import com.zoho.accounts.LanguageDetails;
import com.zoho.accounts.TimeZoneDetails;
import com.zoho.accounts.actions.ZohoActionSupport;
import com.zoho.accounts.actions.oauth2.OAuthMobileSSOUtil;
import com.zoho.accounts.internal.oauth2.OAuthMobileDetails;
import com.zoho.accounts.internal.util.I18NUtil;
import com.zoho.resource.ResourceException;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicApi extends ZohoActionSupport
{

	private static final long serialVersionUID = -3323349878135085221L;

	/**
	 * Overridden with an empty body, so this action adds no validation checks before its methods
	 * run.
	 */
	public void validate()
    {
    }

    public void getLocaleInformation() throws JSONException, ResourceException, IOException
    {
        // When the flag is on, only an error response is written and no locale data is built.
        if( (Boolean) AccountsConfiguration.getConfigurationTyped("disable.old.geocode.public.api", false) )
        {
            Util.setErrorResponse(response, I18NUtil.getMessage("IAM.UNAUTHORIZED.REQUEST"));
            return;
        }
        // A missing or invalid geocode becomes "ALL", which emits all three sections; "TZ", "LA"
        // or "CN" (any case) emits one. Any other value matches no branch, and the response is
        // "{}".
        String geocode = Util.isValid(request.getParameter("geocode")) ? request.getParameter("geocode") : "ALL";
        // True only when isjs parses as "true", case-insensitively; a missing or other value gives
        // plain JSON.
        boolean isJs = Util.isValid(request.getParameter("isjs")) ? Boolean.parseBoolean(request.getParameter("isjs")) : false;
        // The request locale's language localises the time zone and country names; the language
        // list below comes from a static call and is not built per language.
        String lang = Util.getLocale(request, true).getLanguage();

        JSONObject finaljson = new JSONObject();
        if(geocode.equalsIgnoreCase("ALL") || geocode.equalsIgnoreCase("TZ"))
        {
            List<TimeZoneDetails> timeZoneDetails = IAMGeoDetails.getInstance(lang).getTimeZoneDetails();
            JSONArray timezone = new JSONArray();
            for(int i=0; i< timeZoneDetails.size(); i++)
            {
                TimeZoneDetails tzd = timeZoneDetails.get(i);
                JSONObject jsobt = new JSONObject();
                jsobt.put("display_name",tzd.getId());
                // The label takes the form "( GMT <offset> ) <display name>( <id> )", while
                // display_name above holds the raw zone id.
                String result = String.format("( GMT %s ) %s", tzd.getGMTString(), tzd.getDisplayName() + "( " + tzd.getId() + " )");
                jsobt.put("code",result );
                timezone.put(jsobt);
            }
            finaljson.put("timezone", timezone);

        }
        if(geocode.equalsIgnoreCase("ALL") || geocode.equalsIgnoreCase("LA"))
        {
            JSONArray language = new JSONArray();
            for(LanguageDetails langDetails : IAMGeoDetails.getLanguageDetails())
            {
                JSONObject jsobt = new JSONObject();
                jsobt.put("display_name",langDetails.getDisplayName());
                jsobt.put("code",langDetails.getLanguageCode());
                language.put(jsobt);
            }
            finaljson.put("language", language);
        }

        if(geocode.equalsIgnoreCase("ALL") || geocode.equalsIgnoreCase("CN"))
        {
            List<CountryDetails> countryDetails = IAMGeoDetails.getInstance(lang).getCountryDetails();
            JSONArray country = new JSONArray();
            for(int i=0; i< countryDetails.size(); i++)
            {
                CountryDetails js1 = countryDetails.get(i);
                JSONObject jsobt = new JSONObject();
                jsobt.put("country",js1.getDisplayName());
                jsobt.put("code",js1.getISO2CountryCode());
                jsobt.put("isd_code",js1.getDialingCode());
                country.put(jsobt);
            }
            finaljson.put("countries", country);

        }
        // The JS form prefixes the JSON with "var zAccountsLocaleInfo = ", so it can be loaded as
        // a script that defines that global.
        if(isJs)
        {
            response.setContentType("application/javascript;charset=UTF-8");
            response.getWriter().print("var zAccountsLocaleInfo = "+finaljson.toString());
        }
        else
        {
            response.setContentType("application/json;charset=utf-8");
            response.getWriter().print(finaljson.toString());
        }
    }
    
    public void getMobileAppDetails() throws IOException {
    	String appTypeReceived = request.getParameter("appType");
    	// A missing appType is passed on as -1; a non-numeric value throws NumberFormatException.
    	int appType = appTypeReceived != null ?  Integer.parseInt(appTypeReceived) : -1;
    	// deviceType has no default: if it is missing or not numeric, Integer.parseInt throws and
    	// no response body is written.
    	int deviceType = Integer.parseInt(request.getParameter("deviceType"));
    	List<OAuthMobileDetails> details = OAuthMobileSSOUtil.getMobileDetails(appType, deviceType);
    	JSONArray resp = new JSONArray(); 
    	for(OAuthMobileDetails det : details) {
    		JSONObject appDet = new JSONObject();
    		// The upper-cased name builds the message keys; an app named "abc" looks up
    		// "IAM.ONEAUTH.ABC.DESCRIPTION", ".SHORT" and ".LONG".
    		String appNameInUpper = det.getAppName().toUpperCase();
    		appDet.put("app_name", det.getAppName());
    		appDet.put("app_schema", det.getRedirectUrl());
    		appDet.put("display_name",  det.getDisplayName());
    		// The default is null, and org.json's put with a null value removes the key, so a
    		// missing message leaves that field out of the entry.
    		appDet.put("description", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".DESCRIPTION",null));
    		appDet.put("short_title", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".SHORT",null));
    		appDet.put("long_title", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".LONG",null));
    		appDet.put("app_type", det.getAppType().getType());
    		appDet.put("package_name", det.getDevice().getPackageName());
    		resp.put(appDet);
    	}
    	// The app array is wrapped under "mobileapps", so an empty result is {"mobileapps":[]}.
    	JSONObject appDetails = new JSONObject();
    	appDetails.put("mobileapps", resp);
    	response.setContentType("application/json;charset=utf-8");
        response.getWriter().print(appDetails.toString());
    }
}
