package com.zoho.resource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Who a request came from when another server made it: that server's app name, and the IP
 * address and user agent of the client it served. Its text form (toString) travels in the
 * REMOTE_DATA header, as app=..&amp;ip=..&amp;ua=.. with URL-encoded values.
 */
public class RemoteRequest {

	private String appName;
	private String ipAddress;
	private String userAgent;

	public RemoteRequest(String appName, String ipAddress, String userAgent) {
		this.appName = appName;
		this.ipAddress = ipAddress;
		this.userAgent = userAgent;
	}

	/**
	 * Reads the text form; parts it does not know are skipped.
	 */
	public RemoteRequest(String remoteData) {
		if (remoteData == null) {
			return;
		}
		for (String pair : remoteData.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = decode(pair.substring(eq + 1));
			switch (pair.substring(0, eq)) {
			case "app": //No I18N
				appName = value;
				break;
			case "ip": //No I18N
				ipAddress = value;
				break;
			case "ua": //No I18N
				userAgent = value;
				break;
			default:
				break;
			}
		}
	}

	public String getAppName() {
		return appName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getUserAgent() {
		return userAgent;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, "app", appName); //No I18N
		append(sb, "ip", ipAddress); //No I18N
		append(sb, "ua", userAgent); //No I18N
		return sb.toString();
	}

	private static void append(StringBuilder sb, String name, String value) {
		if (value == null) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('&');
		}
		try {
			sb.append(name).append('=').append(URLEncoder.encode(value, "UTF-8")); //No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8"); //No I18N
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
