/*
 * Builds notification messages and buffers them per thread, to be published later in one pass. The
 * public notify methods check RedisMessageInterface.isInited() and then call constructAndSend,
 * which builds an IAMNotification and passes it to addToNotifications. That method stores it in
 * the thread's normal or priority map, keyed by destination, method and either the caller's key or
 * the message, so repeated adds in one thread keep only the first. publishNotifications must later
 * run on the same thread to drain both maps, priority first, and send each message directly or,
 * once the configured response time limit has passed, through an async task.
 */
package com.adventnet.iam.internal;

import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.AccountsConstants;
import com.zoho.accounts.AccountsInternalProto.ServiceOrgType.ServiceOrg.ServiceOrgSubService.ServiceOrgMember;
import com.zoho.accounts.internal.TaskQueue;
import com.zoho.accounts.internal.util.AccountsInternalConst;
import com.zoho.accounts.internal.util.AppConfiguration;
import com.zoho.accounts.messaging.PublishMessageRunnable;
import com.zoho.accounts.messaging.RedisMessageHandler;
import com.zoho.accounts.messaging.RedisMessageInterface;
import com.zoho.iam2.rest.ProtoUtil;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class NotificationUtil
{
	public static final Logger LOGGER = Logger.getLogger(NotificationUtil.class.getName());
	/**
	 * Pending normal notifications for the current thread, keyed by the string built in
	 * addToNotifications; created lazily and emptied by fetchNotifications.
	 */
	private static final ThreadLocal<HashMap<String, IAMNotification>> NOTIFICATIONS = new ThreadLocal<>();
	/**
	 * Pending priority notifications for the current thread; filled only when a caller asks for
	 * priority and "enable.notification.priority" is true.
	 */
	private static final ThreadLocal<HashMap<String, IAMNotification>> PRIORITY_NOTIFICATIONS = new ThreadLocal<>();
	/**
	 * Per-thread count of how often each key was added; kept only while FINE logging is enabled
	 * and reset by logNotificationStats.
	 */
	private static final ThreadLocal<HashMap<String, Integer>> KEYCOUNTMAP = new ThreadLocal<HashMap<String, Integer>>();
	private static final String DEFAULT_MESSAGE_HANDLER = RedisMessageHandler.class.getName();

	/**
	 * Keeps the map only when FINE is loggable, so normal runs do no counting; adding the same key
	 * three times leaves 3, which logNotificationStats then reports.
	 */
	public static void checkAndUpdateKeyCount(String key) 
	{
		if (LOGGER.isLoggable (Level.FINE)) 
		{
			HashMap<String, Integer> currentKeyCount = KEYCOUNTMAP.get();
			if (currentKeyCount == null) 
			{
				currentKeyCount = new HashMap<String, Integer>();
				KEYCOUNTMAP.set(currentKeyCount);
			}
			currentKeyCount.put(key, currentKeyCount.getOrDefault(key, 0) + 1);
		}
	}

	private static void addToNotifications (String notificationKey, IAMNotification notification) 
	{
		addToNotifications(notificationKey, notification, false);
	}
	
	private static void addToNotifications (String notificationKey, IAMNotification notification, boolean isPriority) 
	{
		// The map is created and bound to the thread on first use, so later adds in the same
		// thread reuse it.
		HashMap<String, IAMNotification> currentMap = null;
		
		if (isPriority) 
		{
			currentMap = PRIORITY_NOTIFICATIONS.get();
			if (currentMap == null) 
			{
				currentMap = new HashMap<String, IAMNotification>();
				PRIORITY_NOTIFICATIONS.set(currentMap);
			}
		}
		else 
		{
			currentMap = NOTIFICATIONS.get();
			if (currentMap == null) 
			{
				currentMap = new HashMap<String, IAMNotification>();
				NOTIFICATIONS.set(currentMap);
			}
		}
		
		// For example, destination "GLOBAL", method "clearTickets" and message "t1" give
		// "GLOBAL:clearTickets:t1"; a non-null notificationKey replaces the message, so messages
		// with different bodies but the same key count as duplicates.
		String key = notification.getDestination() + ":" + notification.getMethod() + ":" + (notificationKey == null ? notification.getMessage() : notificationKey);
		checkAndUpdateKeyCount(key);
		// The first notification for a key wins and later ones are dropped, though the count above
		// still includes them.
		if (!currentMap.containsKey(key)) 
		{
			currentMap.put(key, notification);
		}
	}
	
	public static void notifyBulkIDsCacheClear(List<String> zids, String type, String channel) 
	{
		if (RedisMessageInterface.isInited()) 
		{
			String idListString = null;
			// With a null or empty list idListString stays null, and org.json's put with a null
			// value leaves "ZIDs" out of the message.
			if (zids != null && !zids.isEmpty()) 
			{
				idListString = String.join(",", zids);
			}
			JSONObject msgJson = new JSONObject();
			msgJson.put("TYPE", type);
			msgJson.put("ZIDs", idListString);
			// When IAMUtil.isValid rejects the channel, the message goes to "GLOBAL".
			if (!IAMUtil.isValid(channel)) 
			{
				channel = "GLOBAL";
			}
			constructAndSend (channel, DEFAULT_MESSAGE_HANDLER, "clearAgentZIDCache", msgJson.toString(), null);
		}
	}
	
	public static void notifyUserTicketClear (String zuid, int orgType) 
	{
		notifyUserTicketClear(zuid, orgType, false);
	}
	
	public static void notifyUserTicketClear (String zuid, int orgType, boolean isPriority) 
	{
		if (RedisMessageInterface.isInited()) 
		{
			// When no OrgType matches, the service name is null and the message falls back to the
			// "GLOBAL" destination.
			AccountsConstants.OrgType ot = AccountsConstants.OrgType.valueOf(orgType, true, true, true);
			if (ot != null) 
			{
				notifyUserTicketClear(zuid, ot.getServiceName(), isPriority);
			}
			else 
			{
				notifyUserTicketClear(zuid, null, isPriority);
			}
		}
	}
	
	public static void notifyUserTicketClear (String zuid, String serviceName, boolean isPriority) 
	{
		if (RedisMessageInterface.isInited()) 
		{
			String destination = "GLOBAL";
			// The message goes to the service only when its "enable.notification.service" setting,
			// with "true" as the fallback, equals "true"; otherwise it goes to "GLOBAL".
			if (serviceName != null && "true".equals(AppConfiguration.getInstance(serviceName).getAccountsValueIfNull("enable.notification.service", "true"))) 
			{
				destination = serviceName;
			}
			constructAndSend(destination, DEFAULT_MESSAGE_HANDLER, "handleUserTicketClear", zuid, null, isPriority);
		}
	}

	public static void notifyUserTicketClear (String zuid) 
	{
		notifyUserTicketClear(zuid, false);
	}
	
	public static void notifyUserTicketClear (String zuid, boolean isPriority) 
	{
		notifyUserTicketClear(zuid, null, isPriority);
	}
	
	public static void notifyAccessTokenGeneratorClear(String key)
	{
		if(RedisMessageInterface.isInited()) 
		{
			constructAndSend("AaaServer", "com.zoho.accounts.internal.AccessTokenGenerator", "clearTokenGenerator", key,null);
		}
	}
	public static void notifyOAuthClientRPMCacheClear(String oauthClient)
	{
		if(RedisMessageInterface.isInited()) 
		{
			constructAndSend("AaaServer", "com.zoho.accounts.internal.oauth2.OAuth2Util", "handleOAuthClientRPMClear", oauthClient,null);
		}
	}
	
	public static void notifyTicketClear(String ticket)
	{
		if(RedisMessageInterface.isInited()) 
		{
			constructAndSend("GLOBAL", DEFAULT_MESSAGE_HANDLER, "clearTickets", ticket,null);
		}
	}
	
	public static void notifyOAuthAccessTokenClear(String accToken)
	{
		if(RedisMessageInterface.isInited()) 
		{
			// Two notifications are queued; their destinations and methods differ, so both survive
			// the de-duplication in addToNotifications.
			constructAndSend("GLOBAL", DEFAULT_MESSAGE_HANDLER, "clearOAuthToken", accToken,null);
			constructAndSend("AaaServer", "com.zoho.accounts.internal.oauth2.tokenmanager.InternalDefaultOAuthTokenManager", "clearAllTokenCache", accToken,null);
		}
	}
	
	public static void clearJWTKeys(String groupId)
	{
		if(RedisMessageInterface.isInited())
		{
			constructAndSend("AaaServer", "com.zoho.accounts.internal.oauth2.JWKeysRegistry", "clearCache",groupId, null);
		}
	}
	
	public static void notifyHandleUserInParentAccount(long zaaid, String serviceName, JSONObject json)
	{
		if(RedisMessageInterface.isInited()) 
		{
			JSONObject msgJson = new JSONObject().putOpt("zaaid", String.valueOf(zaaid)).putOpt("service_name", serviceName).putOpt("dataJson", json);
			// The key is zaaid followed by serviceName, for example 100 and "svc" give "100svc",
			// so a second call for the same account and service in one thread keeps the first
			// payload.
			constructAndSend(serviceName, DEFAULT_MESSAGE_HANDLER, "handleUserInParentAccount",msgJson.toString(), zaaid+serviceName);
		}
	}
	
	public static void notifyPasswordEmailCacheClear(String zuid)
	{
		if(RedisMessageInterface.isInited()) 
		{
			constructAndSend("GLOBAL", DEFAULT_MESSAGE_HANDLER, "clearPasswordCache", zuid,null);
		}
	}
	
	private static void constructAndSend(String destination, String handler, String method,String msg,String notificationKey)
	{
		constructAndSend (destination, handler, method, msg, notificationKey, false);
	}
	
	/**
	 * Nothing is sent here; the notification is only buffered until publishNotifications runs on
	 * this thread.
	 */
	private static void constructAndSend(String destination, String handler, String method,String msg,String notificationKey, boolean isPriority)
	{
		IAMNotification.Builder notification = IAMNotification.newBuilder();
		notification.setCreatedtime(System.currentTimeMillis());
		notification.setDestination(destination);
		notification.setMessage(msg);
		notification.setSource(RedisMessageInterface.getInstance().getSource());
		notification.setHandler(handler);
		notification.setMethod(method);
		// Priority buffering needs both the caller's flag and the "enable.notification.priority"
		// setting; otherwise the message joins the normal map.
		if (isPriority && ((Boolean)AccountsConfiguration.getConfigurationTyped("enable.notification.priority", false))) 
		{
			addToNotifications(notificationKey, notification.build(), true);
		}
		else 
		{
			addToNotifications(notificationKey, notification.build());
		}
	}
	
	public static void notifyServiceOrgCacheClear(int orgType, String zsoid, List<ServiceOrgMember> sorgMemList, boolean toClearMemberCache)
	{
		if (RedisMessageInterface.isInited()) 
		{
			try 
			{
				String serviceName = ProtoUtil.getServiceNameByType(orgType);
				String configValue = (String) AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_NEW_LRUMAP_CACHE.getValue(serviceName);
				
				// With the new cache flag on, one org-level message is sent; otherwise each member
				// gets a user ticket clear, and with no members a SERVICEORG_UPDATE task is queued
				// instead.
				if ("true".equalsIgnoreCase(configValue)) 
				{
					JSONObject message = new JSONObject();
					message.put("ot", orgType);
					message.put("zsoid", zsoid);
					if (toClearMemberCache) 
					{
						message.put("clearmems", 1);
					}
					constructAndSend(serviceName, DEFAULT_MESSAGE_HANDLER, "handleServiceOrgClear", message.toString(), null);
				}
				else if (sorgMemList != null && !sorgMemList.isEmpty()) 
				{
					for (ServiceOrgMember sorgMem : sorgMemList) 
					{
						notifyUserTicketClear(sorgMem.getZuid(), serviceName, false);
					}
				}
				else 
				{
					TaskQueue.enqueue(TaskQueue.OPERATION.SERVICEORG_UPDATE, orgType, zsoid);
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occurs while notifyServiceOrgCacheClear. ORG_TYPE : {0} ZSOID : {1} EX : {2}", new Object[] {orgType, zsoid, e.getMessage()});
			}			
		}
	}
	
	public static void notifyServiceOrgMemberCacheClear(int orgType, String zsoid, String zuid, boolean toClearMemZsoidsCache)
	{
		if (RedisMessageInterface.isInited()) 
		{
			try 
			{
				String serviceName = ProtoUtil.getServiceNameByType(orgType);
				String configValue = (String) AccountsInternalConst.ServiceSpecificConfigurations.ENABLE_NEW_LRUMAP_CACHE.getValue(serviceName);
				
				// With the new cache flag off, only the member's ticket is cleared for that
				// service.
				if ("true".equalsIgnoreCase(configValue)) 
				{
					JSONObject message = new JSONObject();
					message.put("ot", orgType);
					message.put("zsoid", zsoid);
					message.put("zuid", zuid);
					if (toClearMemZsoidsCache) {
						message.put("clearzsoids", 1);
					}
					constructAndSend(serviceName, DEFAULT_MESSAGE_HANDLER, "handleServiceOrgMemberClear", message.toString(), null);
				}
				else 
				{					
					notifyUserTicketClear(zuid, serviceName, false);
				}
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.WARNING, "Exception occurs while notifyServiceOrgMemberCacheClear. ORG_TYPE : {0} ZSOID : {1} ZUID : {2} EX : {3}", new Object[] {orgType, zsoid, zuid, e.getMessage()});
			}			
		}
	}
	
	private static void logNotificationStats() 
	{
		if (LOGGER.isLoggable (Level.FINE)) 
		{
			// Copies and clears the thread's counts, then logs only keys that were added more than
			// once.
			HashMap<String, Integer> tempCount = new HashMap<String, Integer>();
			if (KEYCOUNTMAP.get() != null) 
			{
				HashMap<String, Integer> threadKeyCount = KEYCOUNTMAP.get();
				tempCount.putAll(threadKeyCount);
				threadKeyCount.clear();
			}
			
			if (!tempCount.isEmpty()) 
			{
				for (String key : tempCount.keySet()) 
				{
					if (tempCount.get(key) > 1) 
					{
						LOGGER.log(Level.FINE, "Message : {0} added {1} times in same thread.", new Object[] {key, tempCount.get(key)});
					}
				}
				tempCount.clear();
			}				
		}
	}
	
	/**
	 * Copies the pending priority map and clears the thread's map, so each notification is
	 * published at most once; returns null when nothing is pending so publish skips it.
	 */
	private static HashMap<String, IAMNotification> fetchPriorityNotifications() 
	{
		HashMap<String, IAMNotification> temp = new HashMap<String, IAMNotification>();
		if (PRIORITY_NOTIFICATIONS.get() != null) 
		{
			HashMap<String, IAMNotification> notifications = PRIORITY_NOTIFICATIONS.get();
			temp.putAll(notifications);
			notifications.clear();
		}
		if (!temp.isEmpty()) 
		{
			return temp;	
		}
		return null;
	}
	
	/**
	 * Same draining as fetchPriorityNotifications, for the normal map.
	 */
	private static HashMap<String, IAMNotification> fetchNotifications() 
	{
		HashMap<String, IAMNotification> temp = new HashMap<String, IAMNotification>();
		if (NOTIFICATIONS.get() != null) 
		{
			HashMap<String, IAMNotification> notifications = NOTIFICATIONS.get();
			temp.putAll(notifications);
			notifications.clear();
		}
		if (!temp.isEmpty()) 
		{
			return temp;	
		}
		return null;
	}
	
	public static void publishNotifications() 
	{
		// With -1 as the start time the deadline is already in the past, for example -1 + 500 =
		// 499 ms after the epoch, so in thread-local mode every message goes to the async task.
		publishNotifications(-1);
	}
	
	public static void publishNotifications(long requestStartedAt) 
	{
		// Priority notifications are published before normal ones.
		logNotificationStats();
		publish (fetchPriorityNotifications(), requestStartedAt);
		publish (fetchNotifications(), requestStartedAt);
	}

	private static void publish (HashMap<String, IAMNotification> notifications, long requestStartedAt) 
	{
		if (notifications != null && !notifications.isEmpty()) 
		{
			Collection<IAMNotification> notificationsIterator = notifications.values();
			long maxProcessingTimeMs = (Long)AccountsConfiguration.getConfigurationTyped("response.time.limit", -1L);
			// For example, a start of 1000 and a limit of 500 give a deadline of 1500; with the
			// default limit of -1 the deadline is start - 1, which is already past.
			long responseTimeLimitMs = requestStartedAt + maxProcessingTimeMs;
			
			// With "enable.notification.threadlocal" off, all messages are sent synchronously and
			// the deadline is ignored.
			if (!((Boolean)AccountsConfiguration.getConfigurationTyped("enable.notification.threadlocal", true))) 
			{
				for (IAMNotification notification : notificationsIterator) 
				{
					RedisMessageInterface.getInstance().sendMessage(notification.getDestination(), notification);
				}
				return;
			}
			
			int totalSize = notificationsIterator.size();
			int syncCount = 0;
			int asyncCount = 0;
			Iterator<IAMNotification> iterator = notificationsIterator.iterator();			
			
			while (iterator.hasNext()) 
			{
				IAMNotification notification = iterator.next();
				long currentTime = System.currentTimeMillis();
				// Before the deadline each message is sent directly and removed through the values
				// view, so the collection keeps only unsent messages.
				if (currentTime < responseTimeLimitMs) 
				{
					RedisMessageInterface.getInstance().sendMessage(notification.getDestination(), notification);
					syncCount++;
					iterator.remove();
				}
				else 
				{
					LOGGER.log(Level.FINE, "Response time limit exceeded / not configured, hence proceeding to Async publishing of message. Response time limit configured {0}, Actual time taken {1}", new Object[] {maxProcessingTimeMs, (currentTime - responseTimeLimitMs)});
					try 
					{
						// The first message past the deadline hands the whole remaining
						// collection, itself included, to one PublishMessageRunnable and stops the
						// loop.
						asyncCount = notificationsIterator.size();
						TaskExecutor.getInstance(ExecutorConstants.PubSubExecutor).submitTask(new PublishMessageRunnable(notificationsIterator));
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.WARNING, "Exception in publishing messages, length : {0}", new Object[] {notifications.size()});
						// After a failed submit the loop moves on, and the next message, also past
						// the deadline, tries to submit the remaining collection again.
						continue;
					}
					break;
				}
			}
			LOGGER.log(Level.FINE, "Notifications total count : {0}, sent in SYNC : {1}, sent ASYNC {2}", new Object[] {totalSize, syncCount, asyncCount});	
		}
	}

	public static void clearAllowedAPIScopesForOAuthClient(String clientZID)
	{
		if (RedisMessageInterface.isInited()) 
		{
			constructAndSend("AaaServer", "com.zoho.accounts.internal.oauth2.tokenmanager.InternalSchedulerTokenManager", "clearAllowedAPIScopes", clientZID,null);
		}
	}
}
