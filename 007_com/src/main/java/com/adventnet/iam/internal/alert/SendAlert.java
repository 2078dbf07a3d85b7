/*
 * Fans one alert out to every enabled delivery channel as asynchronous tasks. sendAlert walks the
 * channel enum, reads each channel's on/off configuration key, and submits a SendAlert task to
 * that channel's executor. Each task carries the mail type, user, data and service, and runTask
 * later hands them to the channel's subscriber object. All tasks of one call share the same data
 * map reference.
 */
package com.adventnet.iam.internal.alert;

import com.adventnet.iam.User;
import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.mail.SendMail;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SendAlert extends NotificationTaskRunnable  {
	
	private User        user;
	private SendMail.MailType    mType;
	private AlertSubsciberConstants alertConst;
	private Map<String, String> data = new HashMap<>();
	public static final String SIGNIN_ALERT_MAIL_PROPERTY = "SIGNIN_ALERT_MAIL_PROPERTY";
	private AccountsInternalConst.Services service;
	
	private static final Logger LOGGER = Logger.getLogger(SendAlert.class.getName());

	/**
	 * Private, so tasks are created only through sendAlert.
	 */
	private SendAlert(AlertSubsciberConstants alertConst, SendMail.MailType mType, User user, Map<String, String> data, AccountsInternalConst.Services service)
	{
		this.alertConst = alertConst;
		this.mType     = mType;
		this.user      = user;
		this.data      = data;
		this.service   = service;
	}
	
	/**
	 * Keep bindings of alert<-->alert subscribers and mandatory to provide its implementation
	 * */
	public static enum AlertSubsciberConstants{
		/**
		 * Each constant pairs a subscriber class, instantiated once when the enum is initialised,
		 * with the executor its tasks run on. A null class leaves both the subscriber and the
		 * executor unset.
		 */
		MAIL(AlertMailSubscriber.class, ExecutorConstants.MailAlertExecutor),
		SMS(null, ExecutorConstants.SMSAlertExecutor),
		PUSH_NOTIFY(null, ExecutorConstants.PushNotifyAlertExecutor);
		
		AlertSubscriberInterface subObj;
		ExecutorConstants threadPool;
    	AlertSubsciberConstants(Class<?> classObj, ExecutorConstants exeConst)
    	{
    		try 
    		{
    			if(classObj != null) 
    			{
        			// If instantiation throws, the failure is logged and subObj stays null instead
        			// of failing enum initialisation.
        			subObj =  (AlertSubscriberInterface) classObj.newInstance();
        			this.threadPool = exeConst;
        		}
    		}
    		catch(Exception e)
            {
            	LOGGER.log(Level.WARNING,"Exception while initializing alert subscribers ",e);
            }
    	}
		public boolean isEnabled() {
			// The key is built from the lower-cased constant name, so MAIL reads
			// "suspicious.activity.mail.alert". A missing key defaults to "false", so a channel is
			// off unless configured.
			return Boolean.parseBoolean(AccountsConfiguration.getConfiguration("suspicious.activity."+this.name().toLowerCase()+".alert","false"));
		}
		public AlertSubscriberInterface getSubscriberObject() {
			return subObj;
		}
		public ExecutorConstants getThreadPoolExecutor() {
			return threadPool;
		}
	}
	
	public static void sendAlert( SendMail.MailType mailType, User user, Map<String,String> data, AccountsInternalConst.Services service) throws Exception{
		
		// Channels are visited in declaration order (MAIL, SMS, PUSH_NOTIFY), and each enabled one
		// gets its own task instance.
		for(AlertSubsciberConstants subscriber : AlertSubsciberConstants.values() ) {
			
			if(subscriber.isEnabled() == true) {
				
				SendAlert alert = new SendAlert(subscriber, mailType, user, data, service);
				TaskExecutor.getInstance(subscriber.getThreadPoolExecutor()).submitTask(alert);
			}
		}
	
	}

	@Override
	public void runTask() 
	{
		// Runs on the channel's executor thread, after sendAlert has returned.
		alertConst.getSubscriberObject().sendSubscriberAlert(mType, user, data, service);
	}
}
