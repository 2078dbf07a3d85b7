/*
 * Contract for one delivery channel of security alerts: each implementation names the thread pool
 * its work runs on and overrides the alert methods it supports. Every alert method defaults to
 * throwing UnsupportedOperationException naming the implementing class. Sending an alert type to a
 * channel that lacks it therefore fails inside the task that SendAlert runs.
 */
package com.zoho.accounts.internal.alert;

import com.zoho.resource.task.TaskExecutor;

import java.util.Map;

public interface NotificationAlert {

    /**
     * SendAlert.send calls this to choose which TaskExecutor pool receives the task.
     */
    TaskExecutor.ExecutorConstants getThreadPoolExecutor();

    default void sendSigninAlert(String time, String ipAddress, String userAgent, String appName){
        throw new UnsupportedOperationException("Signin Alert was not supported for the "+ this.getClass().getName());
    }

    default void sendPasswordExpiryAlert(int policyDays, int expiryDays, Map<String, String> data){
        throw new UnsupportedOperationException("Password Expiry Alert was not supported for the "+ this.getClass().getName());
    };

    default void sendPasswordChangeAlert(String time, String ipAddress, String userAgent, Map<String, String> data){
        throw new UnsupportedOperationException("Password Change Alert was not supported for the "+ this.getClass().getName());
    };

    default void sendMFAUpdateAlert(String time, String ipAddress, String userAgent, boolean tfaStatus, int mode){
        throw new UnsupportedOperationException("MFA Update Alert was not supported for the "+ this.getClass().getName());

    }

    default void sendNewDeviceAlert(String deviceName, String time, String ipAddress, String userAgent){
        throw new UnsupportedOperationException("New device added alert was not supported for the "+ this.getClass().getName());
    }

    default void sendOrgRoleChangeAlert(Map<String, String> data){
        throw new UnsupportedOperationException("Org Role Change alert is not supported for "+ this.getClass().getName());
    }
}
