/*
 * Value holder for one sign-in device or session, with getters only. Its fields are set only by
 * the constructors. Two constructors identify a device by numeric id, with or without an OS. The
 * third identifies a session by digest and ticket together with an IP address. Defaults of -1 and
 * null mark fields that the chosen constructor does not set.
 */
package com.zoho.accounts.internal.signin;

public class UserSigninDevice {
	
	/**
	 * Stays -1 for objects built from a digest and ticket.
	 */
	private long deviceId = -1;
	private String device = null;
	private String browser = null;
	private String os = null;
	private String location = null;
	private long lastAccessedTime = -1;
	private String ipAddress = null;
	private String digest = null;
	private String ticket = null;

	public UserSigninDevice(long deviceId, String device, String browser, String location, long lastAccessedTime) {
		this.deviceId = deviceId;
		this.device = device;
		this.browser = browser;
		this.location = location;
		this.lastAccessedTime = lastAccessedTime;
	}

	/**
	 * Delegates to the five-argument form and then adds the OS.
	 */
	public UserSigninDevice(long deviceId, String device, String browser, String os, String location, long lastAccessedTime) {
		this(deviceId, device, browser, location, lastAccessedTime);
		this.os = os;
	}

	/**
	 * Chains with device id -1, and os stays null because the chained constructor never sets it.
	 */
	public UserSigninDevice(String digest, String ticket, String device, String browser, String ipAddress, String location, long lastAccessedTime) {
		this(-1, device, browser,location, lastAccessedTime);
		this.digest = digest;
		this.ticket = ticket;
		this.ipAddress = ipAddress;
	}
	
	public long getDeviceId() {
		return deviceId;
	}

	public String getLocation() {
		return location;
	}

	public String getDevice() {
		return device;
	}

	public String getBrowser() {
		return browser;
	}

	public String getOs() {
		return os;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getDigest() {
		return digest;
	}

	public String getTicket() {
		return ticket;
	}

	public long getLastAccessedTime() {
		return lastAccessedTime;
	}

}
