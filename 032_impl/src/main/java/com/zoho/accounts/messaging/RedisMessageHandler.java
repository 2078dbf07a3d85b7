package com.zoho.accounts.messaging;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.filter.AuthenticationProviderImpl;
import com.zoho.accounts.AppResourceProto;
import com.zoho.accounts.messaging.impl.RMHRecieverImpl;
import com.zoho.accounts.messaging.impl.RMHSenderImpl;
import com.zoho.resource.RedisMessageProto.IAMNotification;
import com.zoho.zat.guava.common.net.HostAndPort;

/**
 * Joins this server to the Redis message pool: creates the sender that RedisMessageInterface
 * publishes with, and listens, on a thread of its own, on the channels of this server's name and
 * GLOBAL. Each notification received is handed to the method it names (handler class and
 * method), which must be a public static method marked @RedisMessageHandle taking the
 * notification.
 */
public class RedisMessageHandler implements IRMHReciever.RMHCallBack {

	private static final Logger LOGGER = Logger.getLogger(RedisMessageHandler.class.getName());

	private static RedisMessageHandler handler = null;

	/**
	 * Starts messaging over the message pool of this server's service (the cache cluster
	 * "messagepool"), once; without such a cluster, messaging stays off.
	 */
	public static void createInstance() {
		try {
			AppResourceProto.CacheCluster msgpool = IAMProxy._getIAMInstance().getServiceAPI().getCacheCluster("messagepool", IAMProxy.getServiceName()); //No I18N
			if (msgpool == null || msgpool.getClusterNodeCount() == 0) {
				LOGGER.log(Level.WARNING, "No message pool for {0}, Redis messaging is off", IAMProxy.getServiceName()); //No I18N
				return;
			}
			createInstance(msgpool);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Redis messaging not started", e); //No I18N
		}
	}

	/**
	 * Starts messaging over the given message pool, once.
	 */
	public static synchronized void createInstance(AppResourceProto.CacheCluster msgpool) {
		if (handler != null) {
			return;
		}
		IRMHSender sender = new RMHSenderImpl();
		sender.init(msgpool);

		// The receiver listens on the node that the pool assigns to this server, else on the
		// first one, as the sender publishes.
		String serviceName = IAMProxy.getServiceName();
		AppResourceProto.CacheCluster.ClusterNode node = msgpool.getClusterNode(0);
		try {
			String nodeName = RMHSenderImpl.getSenderNodeName(serviceName);
			for (AppResourceProto.CacheCluster.ClusterNode clusterNode : msgpool.getClusterNodeList()) {
				if (clusterNode.getNodeName().equals(nodeName)) {
					node = clusterNode;
					break;
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Pub/sub node of " + serviceName + " not found, listening on the first node", e); //No I18N
		}
		HostAndPort hostPort = HostAndPort.fromString(node.getServerIpPort());
		IRMHReciever reciever = new RMHRecieverImpl();
		reciever.init(hostPort.getHost(), hostPort.getPort());

		handler = new RedisMessageHandler();
		String[] channels = new String[] {serviceName, "GLOBAL"}; //No I18N
		Thread listener = new Thread(() -> reciever.startBlockingMessageListener(channels, handler), "RedisMessageListener"); //No I18N
		listener.setDaemon(true);
		listener.start();
		RedisMessageInterface.setInstance(new RedisMessageInterface(sender, IAMProxy.getAPITicketDomain()));
		LOGGER.log(Level.INFO, "Redis messaging started on {0} for the channels {1} and GLOBAL", new Object[] {node.getServerIpPort(), serviceName}); //No I18N
	}

	@Override
	public void onMessage(String channel, String message) {
		IAMNotification notification;
		try {
			// The sender writes the proto bytes as ISO-8859-1 text, one char a byte.
			notification = IAMNotification.parseFrom(message.getBytes(StandardCharsets.ISO_8859_1));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unreadable message on channel " + channel, e); //No I18N
			return;
		}
		dispatch(notification);
	}

	@Override
	public void onPatternMessage(String pattern, String channel, String message) {
		onMessage(channel, message);
	}

	/**
	 * The cache-clear notice (Util.notifyViaRedisMessage, the "Clear Cache" template of
	 * redismessage.tpl): its message names what to clear; "clearappconfig" drops the app
	 * configurations this server has read.
	 */
	@RedisMessageHandle
	public static void clearCache(IAMNotification notification) {
		if ("clearappconfig".equals(notification.getMessage())) { //No I18N
			AuthenticationProviderImpl.redisMessageClearAppConfig();
		} else {
			LOGGER.log(Level.INFO, "Nothing to clear here for {0} from {1}", new Object[] {notification.getMessage(), notification.getSource()}); //No I18N
		}
	}

	static void dispatch(IAMNotification notification) {
		try {
			Class<?> target = Class.forName(notification.getHandler());
			Method method = target.getMethod(notification.getMethod(), IAMNotification.class);
			if (!method.isAnnotationPresent(RedisMessageHandle.class) || !Modifier.isStatic(method.getModifiers())) {
				LOGGER.log(Level.WARNING, "{0}.{1} is no message handle, message from {2} dropped", new Object[] {notification.getHandler(), notification.getMethod(), notification.getSource()}); //No I18N
				return;
			}
			method.invoke(null, notification);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			LOGGER.log(Level.WARNING, "No handle {0}.{1} for the message from {2}", new Object[] {notification.getHandler(), notification.getMethod(), notification.getSource()}); //No I18N
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception in handling the message " + notification.getHandler() + "." + notification.getMethod(), e); //No I18N
		}
	}
}
