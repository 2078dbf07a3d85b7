/*
 * Resolves the primary and fallback IP-location service domains from configuration, opens GET
 * connections to that service, and keeps looked-up IP info in a static LRU cache. Each domain
 * getter tries a direct domain setting first, then a numbered accounts setting, and only when both
 * are invalid derives the host from a configured URL. The cache is shared by every instance, so
 * what one caller stores, any other can read.
 */
package com.zoho.accounts.internal.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.LRUCacheMap;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.conf.Configuration;
import com.zoho.iam.internal.utils.ip.ipinfo.IPInfoProvider;
import com.zoho.resource.Transferer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IPInfoProviderImpl extends IPInfoProvider {

	private static final Logger LOGGER = Logger.getLogger(IPInfoProviderImpl.class.getName());
	
	/**
	 * Static, so one cache serves every instance and all calls to the cache methods below.
	 */
	private static LRUCacheMap<String, String> cacheMap = new LRUCacheMap<>(2000,500,1800000, TimeUnit.MILLISECONDS);
	
	/**
	 * Lookup order is the iplocation.domain setting, then iplocation.server.domain.1, then the
	 * host taken from iplocation.url or iplocation.server.url.1; the URL step always has a
	 * built-in default, so it never ends with no URL to parse.
	 */
	@Override
	public String getIpLocationDomain() {
		String ipDomain = Configuration.getString("iplocation.domain");
		ipDomain = Util.isValid(ipDomain) ? ipDomain : AccountsConfiguration.getConfiguration("iplocation.server.domain.1",null);
		if(!Util.isValid(ipDomain)) {
			String ipUrl = Configuration.getString("iplocation.url");
			ipUrl = Util.isValid(ipUrl) ? ipUrl : AccountsConfiguration.getConfiguration("iplocation.server.url.1", "https://internal-iplocation.example/getipinfo");
			ipDomain = Util.getDomain(ipUrl);
		}
		return ipDomain;
	}

	/**
	 * Same lookup chain as the primary domain, using the ro and .2 keys instead.
	 */
	@Override
	public String getFallbackIPLocationDomain() {
		String ipDomain = Configuration.getString("iplocation.ro.domain");
		ipDomain = Util.isValid(ipDomain) ? ipDomain : AccountsConfiguration.getConfiguration("iplocation.server.domain.2",null);
		if(!Util.isValid(ipDomain)) {
			String roUrl = Configuration.getString("iplocation.ro.url");
			roUrl = Util.isValid(roUrl) ? roUrl : AccountsConfiguration.getConfiguration("iplocation.server.url.2", "https://internal-iplocation.example/getipinfo");
			ipDomain = Util.getDomain(roUrl);
		}
		return ipDomain;
	}

	@Override
	public String getServiceName() {
		return "AaaServer";
	}

	/**
	 * Returns null when the URL is invalid or connecting throws an IOException, so callers must
	 * check for null before using the connection.
	 */
	@Override
	public HttpURLConnection obtainConnectionObject(String url) {
		HttpURLConnection con = null;
		try {
			if(IAMUtil.isValid(url))
			{
				con = CSUtil.connectAndGetConnectionObj(url, null, null, -1, -1, false, false, null, null, null, Transferer.Method.GET);
			}
		}
		catch(IOException e) {
			LOGGER.log(Level.SEVERE, "Invalid URL: ", e);
		}
		return con;
	}

	@Override
	public String getIPInfoFromCache(String ip) {
		return cacheMap.get(ip);
	}

	/**
	 * Stores or replaces the entry for the IP, returning false instead of throwing if the put
	 * fails.
	 */
	@Override
	public boolean upsertIPInfoToCache(String ip,String ipInfo) {
		try {
			cacheMap.put(ip,ipInfo);
			return true;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Failed to upsert IP info to cache for key:",e);
		}
		return false;
	}

}
