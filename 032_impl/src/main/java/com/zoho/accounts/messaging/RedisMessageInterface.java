package com.zoho.accounts.messaging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.iam.internal.NotificationUtil;
import com.zoho.iam2.rest.CacheAPIRestProtoImpl;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskExecutor.ExecutorConstants;

/**
 * Sends notifications to other servers over the Redis message pool: each is published on the
 * channel of its destination (a server's name, or GLOBAL for all). RedisMessageHandler creates
 * the one instance and receives what others send.
 */
public class RedisMessageInterface {

	private static final Logger LOGGER = Logger.getLogger(RedisMessageInterface.class.getName());

	private static volatile RedisMessageInterface instance = null;

	private final IRMHSender sender;
	private final String source;

	RedisMessageInterface(IRMHSender sender, String source) {
		this.sender = sender;
		this.source = source;
	}

	static void setInstance(RedisMessageInterface rmi) {
		instance = rmi;
	}

	/**
	 * Null until RedisMessageHandler has created the instance.
	 */
	public static RedisMessageInterface getInstance() {
		return instance;
	}

	public static boolean isInited() {
		return instance != null;
	}

	/**
	 * @return the number of receivers that got the message; -1 when messaging is not initialised
	 */
	public static long sendMessageHelper(String destination, IAMNotification notification) {
		RedisMessageInterface rmi = instance;
		if (rmi == null) {
			LOGGER.log(Level.FINE, "Redis messaging not initialised, message to {0} dropped", destination); //No I18N
			return -1;
		}
		return rmi.sendMessage(destination, notification);
	}

	public static void notifyUserTicketClear(String zuid) {
		NotificationUtil.notifyUserTicketClear(zuid);
	}

	public static void notifyHandleUserInParentAccount(long zaaid, String serviceName, JSONObject json) {
		NotificationUtil.notifyHandleUserInParentAccount(zaaid, serviceName, json);
	}

	public static void notifyPasswordEmailCacheClear(String zuid) {
		NotificationUtil.notifyPasswordEmailCacheClear(zuid);
	}

	public static void notifyOAuthAccessTokenClear(String accToken) {
		NotificationUtil.notifyOAuthAccessTokenClear(accToken);
	}

	public static void notifyOAuthClientRPMCacheClear(String oauthClient) {
		NotificationUtil.notifyOAuthClientRPMCacheClear(oauthClient);
	}

	public static void clearJWTKeys(String groupId) {
		NotificationUtil.clearJWTKeys(groupId);
	}

	/**
	 * Drops the Redis stream configurations cached from the apps' configuration, so that they
	 * are read anew when next asked for.
	 */
	public static void initStreamConfigurations() {
		CacheAPIRestProtoImpl.reInitCacheConfigs();
	}

	/**
	 * The name this server sends its notifications under.
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return the number of receivers that got the message; -1 when the sender is not initialised
	 */
	public long sendMessage(String destination, IAMNotification notification) {
		return sender.sendMessage(destination, notification);
	}

	/**
	 * Sends each notification to its own destination.
	 */
	public void sendMessage(IAMNotification... notifications) {
		for (IAMNotification notification : notifications) {
			sendMessage(notification.getDestination(), notification);
		}
	}

	/**
	 * Sends on the pub/sub executor, so that the caller does not wait for Redis.
	 */
	public void sendAsyncMessage(String destination, IAMNotification notification) {
		TaskExecutor.getInstance(ExecutorConstants.PubSubExecutor).submitTask(() -> sendMessage(destination, notification));
	}

	/**
	 * Sends the message to the given method of the handler class on the destination servers at
	 * once.
	 */
	public long constructAndSend(String destination, String handler, String method, String message) {
		IAMNotification.Builder notification = IAMNotification.newBuilder();
		notification.setCreatedtime(System.currentTimeMillis());
		notification.setDestination(destination);
		notification.setSource(source);
		notification.setHandler(handler);
		notification.setMethod(method);
		notification.setMessage(message);
		return sendMessage(destination, notification.build());
	}

	/**
	 * Drops the sender's connections and node lookups, so that the next message takes the cache
	 * cluster configuration anew.
	 */
	public void clear() {
		sender.destroy();
	}
}
