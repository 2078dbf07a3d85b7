/*
 * Publishes a batch of notifications on whatever thread runs it, each on the channel of the
 * destination it carries, through the one shared RedisMessageInterface.
 */
package com.zoho.accounts.messaging;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.zoho.resource.RedisMessageProto.IAMNotification;

/**
 * Publishes queued notifications, each to its own destination, off the request thread.
 */
public class PublishMessageRunnable implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(PublishMessageRunnable.class.getName());

	private final Collection<IAMNotification> notifications;

	public PublishMessageRunnable(Collection<IAMNotification> notifications) {
		this.notifications = notifications;
	}

	@Override
	public void run() {
		RedisMessageInterface rmi = RedisMessageInterface.getInstance();
		// The instance stays null until RedisMessageHandler.createInstance has run, so the whole
		// batch is dropped, not retried.
		if (rmi == null) {
			LOGGER.log(Level.WARNING, "Redis messaging not initialised, {0} notifications dropped", notifications.size()); //No I18N
			return;
		}
		for (IAMNotification notification : notifications) {
			// The count of receivers returned here is ignored.
			rmi.sendMessage(notification.getDestination(), notification);
		}
	}
}
