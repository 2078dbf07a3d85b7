/*
 * Runs one notification alert asynchronously as a task. send wraps an alert type, a channel
 * implementation and a string map into a SendAlert and submits it to the pool that channel names.
 * When the task runs, runTask reads the fields that alert needs from the map by fixed keys and
 * calls the matching channel method.
 */
package com.zoho.accounts.internal.alert;

import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendAlert extends TaskRunnable {

    private static final Logger LOGGER = Logger.getLogger(SendAlert.class.getName());

    private AlertType alertType;
    private NotificationAlert notificationAlert;
    /**
     * The map is held as given, not copied, so the task sees its contents as they are at run time.
     */
    private Map<String, String> data;

    public static enum AlertType {
        SIGNIN_ALERT, PASSWORD_CHANGED_ALERT, PASSWORD_EXPIRY_ALERT, MFA_UPDATE_ALERT, NEW_DEVICE_ALERT, ORG_USER_ROLE_CHANGE_ALERT
    }

    private SendAlert(AlertType alertType, NotificationAlert notificationAlert, Map<String, String> data) {
        this.alertType = alertType;
        this.notificationAlert = notificationAlert;
        this.data = data;
    }

    public void runTask() {
        switch(alertType){
            case SIGNIN_ALERT:
                notificationAlert.sendSigninAlert(data.get("TIME"),data.get("IP_ADDRESS"),data.get("USER_AGENT"), data.get("APP_NAME"));
                break;
            case PASSWORD_CHANGED_ALERT:
                notificationAlert.sendPasswordChangeAlert(data.get("TIME"),data.get("IP_ADDRESS"),data.get("USER_AGENT"), data);
                break;
            case PASSWORD_EXPIRY_ALERT:
                // Missing or non-numeric day values throw NumberFormatException here, before the
                // channel is called.
                notificationAlert.sendPasswordExpiryAlert(Integer.valueOf(data.get("PASSWORD_POLICY_DAYS")), Integer.valueOf(data.get("PASSWORD_EXPIRY_REMAINING_DAYS")), data);
                break;
            case MFA_UPDATE_ALERT:
                // A missing STATUS reads as false and is reported as MFA disabled; MODE must be
                // numeric.
                notificationAlert.sendMFAUpdateAlert(data.get("TIME"),data.get("IP_ADDRESS"),data.get("USER_AGENT"), Boolean.valueOf(data.get("STATUS")), Integer.valueOf(data.get("MODE")));
                break;
            case NEW_DEVICE_ALERT:
                notificationAlert.sendNewDeviceAlert(data.get("DEVICE_NAME"),data.get("TIME"),data.get("IP_ADDRESS"),data.get("USER_AGENT"));
                break;
            case ORG_USER_ROLE_CHANGE_ALERT:
                notificationAlert.sendOrgRoleChangeAlert(data);
                break;
            // Every current AlertType has a case; a newly added type would do nothing here until
            // it is handled.
            default:
                break;
        }
    }

    /**
     * This is the only way to create a task, since the constructor is private. A submission
     * failure is logged and the alert is dropped.
     */
    public static void send(AlertType alertType, NotificationAlert notificationAlert, Map<String, String> data){
        SendAlert sendAlert = new SendAlert(alertType, notificationAlert, data);
        try {
            TaskExecutor.getInstance(notificationAlert.getThreadPoolExecutor()).submitTask(sendAlert);
        }
        catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured in sending alert notification", e);
        }
    }

}
