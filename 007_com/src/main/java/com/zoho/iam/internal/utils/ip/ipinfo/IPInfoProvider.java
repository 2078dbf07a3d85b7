package com.zoho.iam.internal.utils.ip.ipinfo;

import java.net.HttpURLConnection;

/**
 * What the program gives the IP location lookup: the servers to ask, its own name, the
 * connections and a cache of answers.
 */
public abstract class IPInfoProvider {

	/** The host of the IP location server. */
	public abstract String getIpLocationDomain();

	/** The host asked when the first one fails. */
	public abstract String getFallbackIPLocationDomain();

	/** The name that the lookup gives itself to the server. */
	public abstract String getServiceName();

	/** A connection to the URL, or null when there is none. */
	public abstract HttpURLConnection obtainConnectionObject(String url);

	/** The cached answer (JSON) for the IP, or null. */
	public abstract String getIPInfoFromCache(String ip);

	public abstract boolean upsertIPInfoToCache(String ip, String ipInfo);
}
