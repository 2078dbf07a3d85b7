/*
 * Carries the user, request details and a free-form parameter map from whoever raises an alert to
 * the notification centres. Fields are set only in the constructors, and the map is stored and
 * returned as the same object, so a centre that writes into it changes the caller's map.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.User;

import java.util.Map;

public class NotificationParams {
	private String time = null;
	private String ipAddress = null;
	private String userAgent = null;
	private String autoId = null;
	private String auditedTime = null;
	private User user = null;
	private Map<String, Object> paramMap = null;
	/**
	 * Leaves time, IP address, user agent, audit id and audited time null; only package code can
	 * fill them through the full constructor.
	 */
	public NotificationParams(User user, Map<String, Object> paramMap) {
		this(user, null, null, null, null, null, paramMap);
	}
	NotificationParams(User user, String time, String ipAddress, String userAgent, String autoId, String auditedTime, Map<String, Object> paramMap) {
		this.user = user;
		this.time = time;
		this.ipAddress = ipAddress;
		this.userAgent = userAgent;
		this.autoId = autoId;
		this.auditedTime = auditedTime;
		this.paramMap = paramMap;
	}
	public User getUser() {
		return user;
	}
	public String getTime() {
		return time;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public String getUserAgent() {
		return userAgent;
	}
	public String getAutoId() {
		return autoId;
	}
	public String getAuditedTime() {
		return auditedTime;
	}
	public Map<String, Object> getParamMap() {
		return paramMap;
	}
}
