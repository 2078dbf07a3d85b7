/*
 * Defines the contract for one alert channel, which must name the TaskExecutor pool its work runs
 * on. All seven alert methods are defaults that throw UnsupportedOperationException naming the
 * concrete class. An implementation therefore overrides only the alerts its channel supports, and
 * callers must be ready for that exception on any other alert.
 */
package com.zoho.accounts.internal.alert;

import com.zoho.resource.task.TaskExecutor;

import java.util.Map;

import org.json.JSONObject;

public interface NotificationAlert {

	/**
	 * The two implementations shown each return one fixed pool constant, which separates mail work
	 * from push work.
	 */
	public TaskExecutor.ExecutorConstants getThreadPoolExecutor();

	/**
	 * Notification for successful signin
	 */
	default void sendSigninAlert(String time, String ipAddress, String userAgent, String appName, String autoId, String auditedTime)
	{
		// The message includes the runtime class name, so the log shows which channel lacked the
		// alert.
		throw new UnsupportedOperationException("Signin Alert was not supported for the " + this.getClass().getName());
	}

	/**
	 * Notification for password expiry
	 */
	default void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String,String> data)
	{
		throw new UnsupportedOperationException("Password Expiry Alert was not supported for the " + this.getClass().getName());
	}

	/**
	 * Notification for user password change
	 */
	default void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String,String> data)
	{
		throw new UnsupportedOperationException("Password Change Alert was not supported for the " + this.getClass().getName());
	}

	/**
	 * Notification for status change for MFA - DISABLED / MODE CHANGED
	 */
	default void sendMFAUpdateAlert(String time, String ipAddress, String userAgent, boolean tfaStatus, int mode, String autoId, String auditedTime)
	{
		throw new UnsupportedOperationException("MFA Update Alert was not supported for the " + this.getClass().getName());
	}

	/**
	 * Notification for new device added
	 */
	default void sendNewDeviceAlert(String deviceName, String time, String ipAddress, String userAgent, String autoId, String auditedTime)
	{
		throw new UnsupportedOperationException("New device added alert was not supported for the " + this.getClass().getName());
	}
	/**
	 * Notification for new org user role change
	 */
	default void sendOrgRoleChangeAlert(Map<String,String> data)
	{
		throw new UnsupportedOperationException("Org Role Change alert is not supported for "+ this.getClass().getName());
	}

	/**
	 * Notification for user expiry
	 */
	default void sendUserExpiryAlert(JSONObject jsonData) {
		throw new UnsupportedOperationException("User Expiry Alert was not supported for the "+ this.getClass().getName());
	}
	
}
