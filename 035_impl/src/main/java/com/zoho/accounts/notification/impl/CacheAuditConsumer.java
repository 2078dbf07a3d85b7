/*
 * Lazily creates one consumer on the CACHE_AUDIT stream, creates its group and starts the stream,
 * then logs each received message map at INFO level.
 */
package com.zoho.accounts.notification.impl;

import com.zoho.accounts.notification.IAMStreamConsumerGroup;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CacheAuditConsumer extends IAMStreamConsumerGroup{

	
	private static CacheAuditConsumer consumer = null;
	private static final Logger LOGGER = Logger.getLogger(CacheAuditConsumer.class.getName());
	public static final String STREAMNAME = "CACHE_AUDIT";
	private static final String GROUPNAME = "ZohoARM";
	private static String consumerName = "localhost";
	
	private CacheAuditConsumer() {
		super(STREAMNAME, GROUPNAME, consumerName);
	}
	
	/**
	 * consumerName is reassigned on every call, but only the constructor reads it. So only the
	 * first call's value names the consumer: the local host address, or ARM_ followed by the
	 * current millis if the lookup fails.
	 */
	private static CacheAuditConsumer getInstance() {
		try {
			consumerName = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			consumerName = "ARM_" + System.currentTimeMillis();
		}
		if(consumer == null) {
			consumer = new CacheAuditConsumer();
			consumer.createGroup();
			consumer.startStream();
		}
		return consumer;
	}



	@Override
	public void onMessage(Map<String, String> message) {
		LOGGER.log(Level.INFO, message.toString());
	}

	public static void startConsumingAudit() {
		CacheAuditConsumer.getInstance();
	}

}
