/*
 * Builds IAM notification messages and delivers them through RedisMessageInterface, either at once
 * or batched per thread. When the "enable.notification.threadlocal" setting is on,
 * addToNotofications stores each message in a thread-local map keyed by destination, method and
 * message, so repeats within one thread collapse into one. publishNotifications must later run on
 * the same thread to send and empty that map. With FINE logging on, a second thread-local map
 * counts repeats so publishNotifications can report them.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMProxy;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.messaging.RedisMessageHandler;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.resource.RedisMessageProto;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationUtil {

	public static final Logger LOGGER = Logger.getLogger(NotificationUtil.class.getName());
	private static final ThreadLocal<HashMap<String, RedisMessageProto.IAMNotification>>
		NOTIFICATIONS = new ThreadLocal<HashMap<String, RedisMessageProto.IAMNotification>>();
	private static final ThreadLocal<HashMap<String, Integer>> KEYCOUNTMAP = new ThreadLocal<HashMap<String, Integer>>();
	
	
	/**
	 * Counts only while FINE is loggable. A key added twice gives a count of 2, which
	 * publishNotifications then logs.
	 */
	public static void checkAndUpdateKeyCount(String key)
	{
		if(LOGGER.isLoggable(Level.FINE))
		{
			HashMap<String, Integer> currentKeyCount = KEYCOUNTMAP.get();
			if(currentKeyCount == null)
			{
				currentKeyCount = new HashMap<String, Integer>();
				KEYCOUNTMAP.set(currentKeyCount);
			}
			currentKeyCount.put(key, currentKeyCount.getOrDefault(key, 0)+1);
		}/*EOF if*/
	}
	
	/**
	 * With the setting off (its default is false), each notification is sent immediately and
	 * nothing is stored. With it on, the first notification for a key is kept and later ones with
	 * the same key are dropped; each one is still counted.
	 */
	public static void addToNotofications(RedisMessageProto.IAMNotification notification)
	{
		if(!(Boolean) AccountsConfiguration.getConfigurationTyped("enable.notification.threadlocal", false))
		{
			RedisMessageInterface.getInstance().sendAsyncMessage(notification.getDestination(), notification);
			return;
		}
		HashMap<String, RedisMessageProto.IAMNotification> currentMap = NOTIFICATIONS.get();
		if(currentMap == null)
		{
			currentMap = new HashMap<String, RedisMessageProto.IAMNotification>();
			NotificationUtil.NOTIFICATIONS.set(currentMap);
		}
		String key = notification.getDestination()+":"+notification.getMethod()+":"+notification.getMessage(); //No i18n
		checkAndUpdateKeyCount(key);
		if(!currentMap.containsKey(key))
		{
			currentMap.put(key, notification);
		}
	}

	public static void notifyUserTicketClear(String zuid,int orgtype)
	{
		// An org type that valueOf cannot resolve falls back to the GLOBAL destination via the
		// null service name.
		AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgtype, true, true, true);
		if(ot != null)
		{
			notifyUserTicketClear(zuid, ot.getServiceName());
		}
		else
		{
			notifyUserTicketClear(zuid,null);
		}
	}
	
	public static void notifyAccessTokenGeneratorClear(String key) {
		// Without an initialised Redis interface, nothing is queued or sent.
		if(RedisMessageInterface.isInited()) {
			RedisMessageProto.IAMNotification.Builder notification = RedisMessageProto.IAMNotification.newBuilder();
			notification.setCreatedtime(System.currentTimeMillis());
			notification.setMessage(key);
			notification.setHandler("com.zoho.accounts.internal.AccessTokenGenerator");
			notification.setMethod("clearTokenGenerator"); //No I18N
			notification.setSource("AaaServer"); //No I18N
			notification.setDestination("AaaServer"); //No I18N
			addToNotofications(notification.build());
		}
	}
	
	
	/**
	 * Destination is GLOBAL when no service is given, or when that service's
	 * "enable.notification.service" is anything but "true". Otherwise it is the service name
	 * itself. The ZUID is the message, so one clear per ZUID and destination survives
	 * deduplication.
	 */
	public static void notifyUserTicketClear(String zuid,String serviceName)
	{
		if(RedisMessageInterface.isInited())
		{
			RedisMessageProto.IAMNotification.Builder notification = RedisMessageProto.IAMNotification.newBuilder();
			notification.setCreatedtime(System.currentTimeMillis());
			notification.setHandler(RedisMessageHandler.class.getName());
			notification.setMethod("handleUserTicketClear"); //No I18N
			notification.setSource(IAMProxy.getServiceName());
			if(serviceName == null)
			{
				notification.setDestination("GLOBAL"); //No I18N
			}
			else
			{
				if(!"true".equals(AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("enable.notification.service", "false"))) //No I18N
				{
					notification.setDestination("GLOBAL"); //No I18N
				}
				else
				{
					notification.setDestination(serviceName);
				}
			}
			notification.setMessage(zuid);
			addToNotofications(notification.build());
		}
	}
	
	public static void notifyUserTicketClear(String zuid)
	{
		// The cast picks the String overload rather than the int one.
		notifyUserTicketClear(zuid, (String) null);
	}
	
	public static void publishNotifications()
	{
		// Copies and clears the counts first, so the next batch on this thread starts from zero;
		// only keys added more than once are logged.
		if(LOGGER.isLoggable(Level.FINE))
		{
			HashMap<String, Integer> tempCount = new HashMap<String, Integer>();
			if(KEYCOUNTMAP.get() != null)
			{
				HashMap<String, Integer> threadKeyCount = KEYCOUNTMAP.get();
				tempCount.putAll(threadKeyCount);
				threadKeyCount.clear();
			}
			if(!tempCount.isEmpty())
			{
				for(String key:tempCount.keySet())
				{
					if(tempCount.get(key)>1)
					{
						LOGGER.log(
								Level.FINE, "Message : {0} added {1} times in same thread.",
								new Object[] {key,tempCount.get(key)}
						);
					}
				}
				
				tempCount.clear();
			}
		}
		
		// Copying before clearing leaves the thread's map empty for reuse even if a send throws
		// partway through. Send order follows HashMap iteration and is not defined.
		HashMap<String, RedisMessageProto.IAMNotification> temp = new HashMap<String, RedisMessageProto.IAMNotification>();
		if(NotificationUtil.NOTIFICATIONS.get() != null)
		{
			HashMap<String, RedisMessageProto.IAMNotification> notifications = NotificationUtil.NOTIFICATIONS.get();
			temp.putAll(notifications);
			notifications.clear();
		}
		if(!temp.isEmpty())
		{
			for(RedisMessageProto.IAMNotification notification:temp.values())
			{
				RedisMessageInterface.getInstance().sendAsyncMessage(notification.getDestination(), notification);
				LOGGER.log(
						Level.FINE, "Sent message to {0} for ZUID {1} through NotificationUtil."
						,new Object[] {notification.getDestination(),notification.getMessage()});
			}
		}
	}
}
