package com.zoho.iam.internal.utils.ip.ipinfo;

import com.zoho.iam.utils.ZAUtilsException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location of an IP address, as the IP location server answers it: a JSON object keyed by
 * IPInfoConstants.IPInfoKey names.
 */
public class IPInfo {

	private static final Logger LOGGER = Logger.getLogger(IPInfo.class.getName());

	private final JSONObject json;

	IPInfo(JSONObject json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		return json;
	}

	/**
	 * Looks IP addresses up on the servers that the provider names (https://HOST/getipinfo),
	 * answering from the provider's cache first.
	 */
	public static class RemoteBuilder {

		private static final String PATH = "/getipinfo"; //No I18N

		private static volatile RemoteBuilder instance;

		private final IPInfoProvider provider;

		private RemoteBuilder(IPInfoProvider provider) {
			this.provider = provider;
		}

		public static synchronized void init(IPInfoProvider provider) throws ZAUtilsException {
			if(provider == null) {
				throw new ZAUtilsException("No IP info provider"); //No I18N
			}
			instance = new RemoteBuilder(provider);
		}

		public static RemoteBuilder getInstance() throws ZAUtilsException {
			if(instance == null) {
				throw new ZAUtilsException("The IP info builder is not initialized"); //No I18N
			}
			return instance;
		}

		/**
		 * The location of the IP, with only the given keys (all when keys is null), or null
		 * when neither server knows it.
		 */
		public IPInfo getIPInfo(String ip, IPInfoConstants.IPInfoKey[] keys, int timeout) throws ZAUtilsException {
			String cached = provider.getIPInfoFromCache(ip);
			JSONObject json = null;
			if(cached != null) {
				json = new JSONObject(cached);
			}
			else {
				for(String domain : new String[] {provider.getIpLocationDomain(), provider.getFallbackIPLocationDomain()}) {
					json = fetch(domain, ip, timeout);
					if(json != null) {
						provider.upsertIPInfoToCache(ip, json.toString());
						break;
					}
				}
			}
			if(json == null) {
				return null;
			}
			if(keys != null) {
				JSONObject selected = new JSONObject();
				for(IPInfoConstants.IPInfoKey key : keys) {
					selected.putOpt(key.name(), json.opt(key.name()));
				}
				json = selected;
			}
			return new IPInfo(json);
		}

		private JSONObject fetch(String domain, String ip, int timeout) throws ZAUtilsException {
			if(domain == null || domain.isEmpty()) {
				return null;
			}
			String url = "https://" + domain + PATH + "?ip=" + URLEncoder.encode(ip, StandardCharsets.UTF_8) + "&service=" + URLEncoder.encode(provider.getServiceName(), StandardCharsets.UTF_8); //No I18N
			HttpURLConnection con = provider.obtainConnectionObject(url);
			if(con == null) {
				return null;
			}
			try {
				con.setConnectTimeout(timeout);
				con.setReadTimeout(timeout);
				if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					LOGGER.log(Level.WARNING, "IP location server {0} answered {1}", new Object[] {domain, con.getResponseCode()}); //No I18N
					return null;
				}
				try(InputStream in = con.getInputStream()) {
					return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			}
			catch(IOException e) {
				LOGGER.log(Level.WARNING, "IP location server " + domain + " failed", e); //No I18N
				return null;
			}
			catch(JSONException e) {
				throw new ZAUtilsException("Invalid answer from the IP location server " + domain, e); //No I18N
			}
			finally {
				con.disconnect();
			}
		}
	}
}
