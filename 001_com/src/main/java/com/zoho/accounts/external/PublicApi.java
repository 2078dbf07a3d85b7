/*
 * An action class with two public lookups that print JSON straight to the response.
 * getLocaleInformation builds lists of time zones, languages and countries, localized to the
 * request's language. The geocode parameter chooses which lists to include, and isjs optionally
 * wraps the result as a JavaScript assignment. getMobileAppDetails lists the mobile apps for a
 * device type and an optional app type. Their titles and descriptions are read from message keys
 * built from the upper-cased app name.
 */
package com.zoho.accounts.external;

import com.adventnet.iam.internal.Util;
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
	 * Left empty, so this class adds no validation of its own.
	 */
	public void validate() {}
	
	
	/**
	 * 
	 * This api is used to get locale data like Time zone,isd code,country ,language.
	 * 
	 * @throws JSONException
	 * @throws ResourceException
	 * @throws IOException
	 */
	public void getLocaleInformation() throws JSONException,ResourceException, IOException {
		
	      // A missing or invalid geocode defaults to "ALL", which includes all three sections.
	      // "TZ", "LA" and "CN" each pick one section, ignoring case. Any other value yields an
	      // empty object.
	      String geocode = Util.isValid(request.getParameter("geocode"))? request.getParameter("geocode") : "ALL";
		  
		  // A missing or invalid isjs means plain JSON; any value other than "true" (ignoring
		  // case) also parses to false.
		  boolean isJs = Util.isValid(request.getParameter("isjs"))?Boolean.parseBoolean(request.getParameter("isjs")):false;
	      
	    
		  // The request locale's language selects localized time zone and country names. The
		  // language list below is fetched without it.
		  String lang = Util.getLocale(request, true).getLanguage();
	      JSONObject finaljson = new JSONObject();
	    	 
		  if(geocode.equalsIgnoreCase("ALL") || geocode.equalsIgnoreCase("TZ") )
		  {
			  List<TimeZoneDetails> timeZoneDetails = IAMGeoDetails.getInstance(lang).getTimeZoneDetails();
			  
			  JSONArray timezone = new JSONArray();
			  
			  for(int i=0;i<timeZoneDetails.size();i++)
			  {
				  TimeZoneDetails tzd=(TimeZoneDetails)timeZoneDetails.get(i);
				  JSONObject jsobt = new JSONObject();
				  // Here display_name carries the zone id, while code carries the formatted label.
				  jsobt.put("display_name",tzd.getId() );
				  // With GMT string G, display name D and id I, the label is "( GMT G ) D( I )",
				  // with no space before the id's bracket.
				  String result = String.format("( GMT %s ) %s",tzd.getGMTString(),tzd.getDisplayName()+"( " +tzd.getId()+" )");
				  jsobt.put("code", result);
				  timezone.put(jsobt);
			  }
			  finaljson.put("timezone",timezone);  
		   }
		   if(geocode.equalsIgnoreCase("ALL")|| geocode.equalsIgnoreCase("LA")	)
		   {
			   JSONArray language = new JSONArray();
			   for(LanguageDetails langDetails:IAMGeoDetails.getLanguageDetails()){
				 
					
				  JSONObject jsobt = new JSONObject();
				  jsobt.put("display_name",langDetails.getDisplayName() );
				  jsobt.put("code",langDetails.getLanguageCode() );
				  language.put(jsobt);
			  }
			  finaljson.put("language",language);
		   }
		   if(geocode.equalsIgnoreCase("ALL")|| geocode.equalsIgnoreCase("CN"))
		   {
			   List<CountryDetails> countryDetails = IAMGeoDetails.getInstance(lang).getCountryDetails();
			   
			   JSONArray country = new JSONArray();
			  
				 
				  
				  for(int i=0;i<countryDetails.size();i++)
				  {
					  CountryDetails js1=(CountryDetails)countryDetails.get(i);
					  JSONObject jsobt = new JSONObject();
					  jsobt.put("country",js1.getDisplayName() );
					  jsobt.put("code", js1.getISO2CountryCode());
					  jsobt.put("isd_code", js1.getDialingCode());
					  country.put(jsobt);
				  }
				  finaljson.put("countries",country);  
		   }
		  if(isJs)
		  {
			  response.setContentType("application/javascript;charset=UTF-8");
			  // The body becomes the statement "var zAccountsLocaleInfo = {...}", so it can be
			  // loaded as a script.
			  response.getWriter().print("var zAccountsLocaleInfo = "+finaljson.toString());		
		  }
		  else
		  {
			  response.setContentType("application/json;charset=utf-8");
			  response.getWriter().print(finaljson.toString());
		  }
		  
	 }

	
       public void getMobileAppDetails() throws IOException
       {
    	     String appTypeReceived = request.getParameter("appType");
    	     // A missing appType passes -1. A non-numeric appType throws NumberFormatException,
    	     // and so does a missing or non-numeric deviceType, since Integer.parseInt(null)
    	     // throws.
    	     int appType = appTypeReceived!=null ? Integer.parseInt(appTypeReceived):-1;
    	
		List<OAuthMobileDetails> details = 
				OAuthMobileSSOUtil.getMobileDetails(appType,Integer.parseInt(request.getParameter("deviceType")));
		JSONArray resp = new JSONArray();
		for(OAuthMobileDetails det:details)
		{
			JSONObject appDet = new JSONObject();
			// Forms the message keys, e.g. app name "auth" gives "IAM.ONEAUTH.AUTH.DESCRIPTION";
			// null is passed as the default.
			String appNameInUpper = det.getAppName().toUpperCase();
				appDet.put("app_name", det.getAppName());
				appDet.put("app_schema", det.getRedirectUrl());
				appDet.put("display_name", det.getDisplayName());
				appDet.put("description", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".DESCRIPTION",null));
				appDet.put("short_title", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".SHORT",null));
				appDet.put("long_title", I18NUtil.getMessageOrDefault("IAM.ONEAUTH." + appNameInUpper + ".LONG",null));
				appDet.put("app_type", det.getAppType().getType());
				appDet.put("package_name", det.getDevice().getPackageName());
				resp.put(appDet);
			
		}
		 // An empty detail list yields {"mobileapps":[]}.
		 JSONObject appDetails = new JSONObject();
		 appDetails.put("mobileapps", resp);
		 response.setContentType("application/json;charset=utf-8");
		 response.getWriter().print(appDetails.toString());
      }
}
