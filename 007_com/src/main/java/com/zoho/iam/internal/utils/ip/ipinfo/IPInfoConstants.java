package com.zoho.iam.internal.utils.ip.ipinfo;

/**
 * The keys of an IP location answer.
 */
public class IPInfoConstants {

	public enum IPInfoKey {
		IP_ADDRESS, COUNTRY_CODE, COUNTRY_NAME, REGION, CITY, ZIPCODE, LATITUDE, LONGITUDE, TIMEZONE, OLSON_TIME_ZONE, ISP_NAME, DOMAIN_NAME, NETSPEED, PROXY_DESCRIPTION;
	}
}
