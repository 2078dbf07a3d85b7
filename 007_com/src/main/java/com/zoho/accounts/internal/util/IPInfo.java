/*
 * Holds geolocation details for an IP address, fetched through a remote IP-info builder that the
 * static initializer registers with an IPInfoProviderImpl. getIPInfo skips private or invalid
 * addresses, returns null when the feature is disabled or registration failed, and normalizes the
 * provider's JSON before building an instance. Normalizing cuts city and region at the first "/",
 * stores coordinates as strings and updates the time zone ID. The constructor copies fields from
 * that JSON with optString.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.iam.internal.utils.ip.ipinfo.IPInfoConstants;
import com.zoho.iam.utils.ZAUtilsException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class IPInfo 
{
	private static final Logger LOGGER = Logger.getLogger(IPInfo.class.getName());

	/**
	 * Set only when registration succeeds; while false, getIPInfo returns null for every public
	 * address.
	 */
	private static boolean isIpInfoInitialized = false;

	private String zipCode = null;
	private String ispName = null;
	private String domainName = null;
	private String netSpeed = null;
	private String countryCode = null;
	private String timeZone = null;
	private String city = null;
	private String longitude = null;
	private String region = null;
	private String countryName = null;
	private String latitude = null;
	private String timeZone_ID = null;
	private String ip_address = null;
	private String proxyDesc = null;
	private JSONObject jobj = null;

	
	static
	{
		synchronized (IPInfo.class) {
			if(!isIpInfoInitialized) {
				try {
					com.zoho.iam.internal.utils.ip.ipinfo.IPInfo.RemoteBuilder.init(new IPInfoProviderImpl());
					isIpInfoInitialized = true;
				}
				catch(ZAUtilsException e) {
					LOGGER.log(Level.WARNING, "Could not INIT the remote builder for the IP provider.", e);

				}
			}
		}
	}
	

	public IPInfo(JSONObject json)
	{
		jobj = json;
		// optString gives an empty string for missing or null keys, so the contains checks below
		// never see null.
		zipCode = json.optString("ZIPCODE");
		ispName = json.optString("ISP_NAME");
		domainName = json.optString("DOMAIN_NAME");
		netSpeed = json.optString("NETSPEED");
		countryCode = json.optString("COUNTRY_CODE");
		timeZone = json.optString("TIMEZONE");
		city = json.optString("CITY");
		
		// "A/B" keeps only "A".
		if(city.contains("/"))
		{
			String [] cities=city.split("/");
			city=cities[0];
		}
		
		longitude = json.optString("LONGITUDE");
		// The region is converted to proper case first and then cut at the first "/".
		region = Util.formatStateToProperCase(json.optString("REGION"));
		
		if(region.contains("/"))
		{
			String [] cities=region.split("/");
			region=cities[0];
		}
		
		countryName = json.optString("COUNTRY_NAME");
		latitude = json.optString("LATITUDE");
		timeZone_ID = json.optString("OLSON_TIME_ZONE");
		// Only IDs that IAMUtil.isValid accepts are passed to updateToLatestTimeZone.
		if(IAMUtil.isValid(timeZone_ID)) {
			timeZone_ID = com.adventnet.iam.internal.Util.updateToLatestTimeZone(timeZone_ID);
		}
		ip_address = json.optString("IP_ADDRESS");
		proxyDesc = json.optString("PROXY_DESCRIPTION");
	}
	/**
	 * Returns the JSON given to the constructor, which getIPInfo has already normalized.
	 */
	public JSONObject getAsJson()
	{
		return jobj;
	}
	public String getZipCode()
	{
		return zipCode;
	}
	public String getISPName()
	{
		return ispName;
	}
	public String getDomainName()
	{
		return domainName;
	}
	public String getNetSpeed()
	{
		return netSpeed;
	}
	public String getCountryCode()
	{
		return countryCode;
	}
	public String getTimeZone()
	{
		return timeZone;
	}
	public String getCity()
	{
		return city;
	}
	public String getLongitude()
	{
		return longitude;
	}
	public String getCountryName()
	{
		return countryName;
	}
	public String getRegion()
	{
		return region;
	}
	public String getLatitude()
	{
		return latitude;
	}
	public String getTimeZoneID()
	{
		return timeZone_ID;
	}
	public String getIPAddress() 
	{
		return ip_address;
	}
	public String getProxyDesc() 
	{
		return proxyDesc;
	}

	public static IPInfo getIPInfo(HttpServletRequest request) throws Exception {
		return getIPInfo(request.getRemoteAddr());
	}
	
	// Please make getIPInfo method throws exception and not to handle exception
	public static IPInfo getIPInfo(String remoteIp) throws Exception {

		// The timeout defaults to 3000; a non-numeric setting makes parseInt throw to the caller.
		int connectionTimeOut = Integer.parseInt(AccountsConfiguration.getConfiguration("iplocation.connection.timeout", "3000"));

		return getIPInfo(remoteIp, connectionTimeOut);
	}

	// Please make getIPInfo method throws exception and not to handle exception
	public static IPInfo getIPInfo(String remoteIp, int timeout) throws Exception {
		
		// Private or invalid addresses skip the remote call; the log goes to SEVERE only when
		// "enable.logger.private.ip" is true, otherwise FINE.
		if(Util.isValid(remoteIp) && !IAMUtil.isPrivateIP(remoteIp)) {
			if(!AccountsConfiguration.IPADDRESS_INFO_ENABLED.toBooleanValue() || !isIpInfoInitialized) {
				return null;
			}
			
			try {
				com.zoho.iam.internal.utils.ip.ipinfo.IPInfo ipInfoValue = com.zoho.iam.internal.utils.ip.ipinfo.IPInfo.RemoteBuilder.getInstance().getIPInfo(remoteIp, null, timeout);
				if(ipInfoValue == null)
					return null;
				JSONObject ipjson = ipInfoValue.toJSONObject();

				String cityKey=IPInfoConstants.IPInfoKey.CITY.name();
				String regionKey=IPInfoConstants.IPInfoKey.REGION.name();
				String tzID = IPInfoConstants.IPInfoKey.OLSON_TIME_ZONE.name();
				String lattitudeKey=IPInfoConstants.IPInfoKey.LATITUDE.name();			
				String longitudeKey=IPInfoConstants.IPInfoKey.LONGITUDE.name();
				
				if(ipjson.has(cityKey)) {
					String cityValue=ipjson.getString(cityKey);
						if(cityValue.contains("/")) {
							ipjson.put(cityKey, cityValue.split("/")[0]);
						}
					
				}
				if(ipjson.has(lattitudeKey)) {
					// -1 marks a missing or non-numeric value, which is left as is; 12.5 is stored
					// as "12.5".
					double lattitude = ipjson.optDouble(lattitudeKey, -1);
					if(lattitude!=-1) {
						ipjson.put(lattitudeKey, (lattitude + ""));
					}
				}
				if(ipjson.has(longitudeKey)) {
					double longitude=ipjson.optDouble(longitudeKey, -1);
					if(longitude!=-1) {
						ipjson.put(longitudeKey, (longitude + ""));
					}
				}

				if(ipjson.has(regionKey)) {
					String regionValue=ipjson.getString(regionKey);
					if(regionValue.contains("/")) {
						ipjson.put(regionKey, regionValue.split("/")[0]);
					}
				}

				if(ipjson.has(tzID)) {
					String timeZoneValue = ipjson.getString(tzID);
					if(IAMUtil.isValid(timeZoneValue)) {
						ipjson.put(tzID, com.adventnet.iam.internal.Util.updateToLatestTimeZone(timeZoneValue));
					}
				}

				return new IPInfo(ipjson);
			}
			catch(ZAUtilsException e) {
				LOGGER.log(Level.WARNING, "Exception occured while getting IPInfo", e);
				return null;
			}
			
		}
		else {
			LOGGER.log(Boolean.parseBoolean(AccountsConfiguration.getConfiguration("enable.logger.private.ip", "false"))?Level.SEVERE:Level.FINE, "private ip or null being passed for getIpInfo - {0}", new Object[] {remoteIp});
		}
	
		return null;
	}
	
	/**
	 * Same as getIPInfo(String), but any exception is logged and null returned.
	 */
	public static IPInfo getIPInfoWithoutException(String remoteIp) {
		try {
			return getIPInfo(remoteIp);
		}
		catch(Exception e) {
			LOGGER.log(Level.WARNING, "Exception occured while get IPInfo::", e);
		}

		return null;
	}
	
}
