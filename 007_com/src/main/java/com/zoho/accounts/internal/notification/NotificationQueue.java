/*
 * Moves alert delivery off the calling thread. enqueue wraps an operation and its parameters in a
 * task and submits it to the notification executor, logging rather than throwing if submission
 * fails. runTask later reads a comma-separated list of channel codes configured for that
 * operation, builds the centre for each code and has it act on the operation's name.
 */
package com.zoho.accounts.internal.notification;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.resource.URI;
import com.zoho.resource.task.TaskExecutor;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationQueue extends NotificationTaskRunnable {
	private static final Logger LOGGER = Logger.getLogger(NotificationQueue.class.getName());
	private Operation operation;
	private NotificationParams params;
	
	NotificationQueue(Operation operation, NotificationParams params) {
		this.operation = operation;
		this.params = params;
	}
	
	public Operation getOperation() {
		return operation;
	}
	
	public static void enqueue(Operation operation, NotificationParams params) {
		try {
			NotificationQueue queue = new NotificationQueue(operation, params);
	        TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.NewNotificationExecutor).submitTask(queue);
			
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception occured in while enqueue notification",e);
		}
	}
	public void runTask() {
		// The key uses the enum name: SIGNIN reads notification.SIGNIN.alert, and a value of "0,1"
		// runs the push centre and then the mail centre, in list order.
		String notifyAlert = AccountsConfiguration.getConfigurationValue("notification." + operation + ".alert");
		// Without a valid configured value the operation sends nothing.
		if(IAMUtil.isValid(notifyAlert)) {
			ArrayList<String> notifyTypes = URI.split(notifyAlert, ",");	
            for (String type : notifyTypes) {
            	NotificationCentre notificationCentre = NotificationType.getNotifyClass(IAMUtil.getInt(type), params);  
            	notificationCentre.executeAction(operation.name());                              
            }		
		}
	}
	
	/**
	 * Constant order matters, because the push centre sends type.ordinal() with each push;
	 * reordering the constants changes the values sent.
	 */
	public enum Operation{
		SIGNIN,
		CHANGE_PASSWORD,
		PASSWORD_EXPIRY,
		MFA_UPDATE,
		NEW_DEVICE_ADDITION,
		ORG_ROLE_CHANGE,
		MFA_DISABLE,
		USER_EXPIRY
	}

	
	public enum NotificationType {
		PUSH(0, PushNotificationCentre::new),
    	MAIL(1, MailNotificationCentre::new),
    	SMS(2, SMSNotificationCentre::new)
    	;
	    private int value;
	    private final Function<NotificationParams, NotificationCentre> constructor;
	    NotificationType(int value, Function<NotificationParams, NotificationCentre> constructor) {
	        this.value = value;
	        this.constructor = constructor;
	    }
	    /**
	     * Linear search by channel code that builds a new centre on each call, or returns null
	     * when no type carries the code.
	     */
	    public static NotificationCentre getNotifyClass(int value, NotificationParams params) {
            for (NotificationType type : NotificationType.values()) {
                if (type.value == value) {
                    return type.constructor.apply(params);
                }
            }
            return null;
		}
	    public int getValue() {
	        return value;
	    }
	}
}
