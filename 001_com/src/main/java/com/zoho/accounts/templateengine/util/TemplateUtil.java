package com.zoho.accounts.templateengine.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Carries the request parameters that a page's scripts depend on (service name, service URL,
 * language...) into the page: into its script URLs and into its configuration.
 */
public class TemplateUtil {

	private TemplateUtil() {
	}

	/**
	 * The named parameters that the request has, as a URL query ("servicename=x&appname=y"),
	 * "" when it has none.
	 */
	public static String getScriptParams(HttpServletRequest request, String[] paramNames) {
		StringBuilder params = new StringBuilder();
		for(String name : paramNames) {
			String value = request.getParameter(name);
			if(value != null && !value.isEmpty()) {
				if(params.length() > 0) {
					params.append('&');
				}
				params.append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		}
		return params.toString();
	}

	/** Puts the named parameters that the request has into the page's configuration. */
	public static void updateParameters(HttpServletRequest request, JSONObject config, String[] paramNames) {
		for(String name : paramNames) {
			String value = request.getParameter(name);
			if(value != null && !value.isEmpty()) {
				config.put(name, value);
			}
		}
	}
}
