/*
 * Holds a response cookie as fields the constructor sets once and never changes, plus a map of
 * extra data that can grow after construction through addCustomCookieData.
 */
package com.zoho.iam.rest.representation;

import java.util.HashMap;
import java.util.Map;

/**
 * A cookie that a response sets, handed to ICRESTHandler.setCookie; custom data carries what the
 * handler needs beyond the plain fields.
 */
public class ICRESTCookie {

	private final String name;
	private final String value;
	private final String domain;
	private final boolean remember;
	private final boolean isSecure;
	private final boolean httpOnly;
	private final boolean highPriority;
	/**
	 * A HashMap, so keys keep no order and a null key or value is accepted.
	 */
	private final Map<String, Object> customCookieData = new HashMap<String, Object>();

	public ICRESTCookie(String name, String value, String domain, boolean remember, boolean isSecure, boolean httpOnly, boolean highPriority) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.remember = remember;
		this.isSecure = isSecure;
		this.httpOnly = httpOnly;
		this.highPriority = highPriority;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDomain() {
		return domain;
	}

	public boolean getRemember() {
		return remember;
	}

	public boolean getIsSecure() {
		return isSecure;
	}

	public boolean getHtppOnly() {
		return httpOnly;
	}

	public boolean getHighPriority() {
		return highPriority;
	}

	/**
	 * Returns this so calls chain; a key already present has its value replaced.
	 */
	public ICRESTCookie addCustomCookieData(String key, Object value) {
		customCookieData.put(key, value);
		return this;
	}

	/**
	 * Null both when the key is absent and when it was stored with a null value.
	 */
	public Object getCustomCookieData(String key) {
		return customCookieData.get(key);
	}
}
