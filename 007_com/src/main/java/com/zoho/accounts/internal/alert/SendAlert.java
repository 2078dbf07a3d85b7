/*
 * Turns an alert request into a background task. One of the two static send methods wraps the
 * alert kind, the notifier and either a string map or a JSON payload into a task, then submits it
 * to the executor built from the notifier's thread pool. When the task runs, runTask picks the
 * notifier method by alert kind and reads the named values from the map, parsing some of them to
 * numbers or booleans. Submission errors are logged and not rethrown, so callers of send do not
 * see them.
 */
package com.zoho.accounts.internal.alert;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.resource.task.TaskExecutor;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SendAlert extends NotificationTaskRunnable {

	private static final Logger LOGGER = Logger.getLogger(SendAlert.class.getName());

	private AlertType alertType;
	private NotificationAlert notificationAlert;
	/**
	 * Set only by the map constructor and null for JSON-built tasks, so every map-based alert kind
	 * must be sent through the map overload or runTask fails on data.get.
	 */
	private Map<String, String> data;
	private JSONObject jsonData;

	public static enum AlertType {
		SIGNIN_ALERT,
		PASSWORD_CHANGED_ALERT,
		PASSWORD_EXPIRY_ALERT,
		MFA_UPDATE_ALERT,
		NEW_DEVICE_ALERT,
		ORG_USER_ROLE_CHANGE_ALERT,
		PASSWORD_DELETE_ALERT,
		USER_EXPIRY_ALERT
	}

	private SendAlert(AlertType alertType, NotificationAlert notificationAlert, Map<String, String> data) {
		this.alertType = alertType;
		this.notificationAlert = notificationAlert;
		this.data = data;
	}
	
	private SendAlert(AlertType alertType, NotificationAlert notificationAlert, JSONObject jsonData) {
		this.alertType = alertType;
		this.notificationAlert = notificationAlert;
		this.jsonData = jsonData;
	}

	@Override
	public void runTask() {
		// PASSWORD_DELETE_ALERT has no case here, so it falls to default and sends nothing.
		switch (alertType) {
		case SIGNIN_ALERT:
			notificationAlert.sendSigninAlert(data.get("TIME"), data.get("IP_ADDRESS"), data.get("USER_AGENT"), data.get("APP_NAME"), data.get("AUTO_ID"), data.get("AUDITED_TIME"));
			break;
		case PASSWORD_CHANGED_ALERT:
			notificationAlert.sendPasswordChangeAlert(data.get("TIME"), data.get("IP_ADDRESS"), data.get("USER_AGENT"), data);
			break;
		case PASSWORD_EXPIRY_ALERT:
			// Integer.valueOf throws NumberFormatException when either key is missing or not
			// numeric; the exception escapes runTask.
			notificationAlert.sendPasswordExpiryAlert(Integer.valueOf(data.get("PASSWORD_EXPIRY_DAYS")), Integer.valueOf(data.get("PASSWORD_EXPIRY_REMAINING_DAYS")), data);
			break;
		case MFA_UPDATE_ALERT:
			// Boolean.valueOf gives true only for "true" in any letter case, so a missing STATUS
			// reads as false.
			notificationAlert.sendMFAUpdateAlert(data.get("TIME"), data.get("IP_ADDRESS"), data.get("USER_AGENT"), Boolean.valueOf(data.get("STATUS")), Integer.valueOf(data.get("MODE")), data.get("AUTO_ID"), data.get("AUDITED_TIME"));
			break;
		case NEW_DEVICE_ALERT:
			notificationAlert.sendNewDeviceAlert(data.get("DEVICE_NAME"), data.get("TIME"), data.get("IP_ADDRESS"), data.get("USER_AGENT"), data.get("AUTO_ID"), data.get("AUDITED_TIME"));
			break;
		case ORG_USER_ROLE_CHANGE_ALERT:
			notificationAlert.sendOrgRoleChangeAlert(data);
			break;
		case USER_EXPIRY_ALERT:
			notificationAlert.sendUserExpiryAlert(jsonData);
			break;
		default:
			break;
		}

	}

	public static void send(AlertType alertType, NotificationAlert notificationAlert, Map<String, String> data) {
		SendAlert sendAlert = new SendAlert(alertType, notificationAlert, data);
		try {
			// The alert runs on the notifier's own pool instead of the caller's thread, so send
			// returns before the notification goes out.
			TaskExecutor.getInstance(notificationAlert.getThreadPoolExecutor()).submitTask(sendAlert);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending alert notification", e);
		}
	}
	
	/**
	 * Only USER_EXPIRY_ALERT reads jsonData in runTask; the map-based kinds would find data null.
	 */
	public static void send(AlertType alertType, NotificationAlert notificationAlert, JSONObject jsonData) {
		SendAlert sendAlert = new SendAlert(alertType, notificationAlert, jsonData);
		try {
			TaskExecutor.getInstance(notificationAlert.getThreadPoolExecutor()).submitTask(sendAlert);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in sending alert notification", e);
		}
	}

}
