/*
 * Keeps one stream producer per lower-cased stream name in a static map, creating and starting
 * each one on first use with a maximum length read from configuration. constructAndSend puts the
 * serialised proto into a one-entry map under "proto", gets or creates the producer through
 * getInstance, sends the map, then records a notification statistic. updateMaxStreamSize changes
 * only producers that already exist, while updateStreamProps creates the producer first if needed.
 */
package com.zoho.accounts.stream.impl;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.notification.IAMStreamProducer;
import com.zoho.resource.RedisMessageProto;
import com.zoho.resource.redis.RedisStats;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultStreamProducer extends IAMStreamProducer{
	/**
	 * Keys are lower-cased stream names, and only getInstance adds entries.
	 */
	private static Map <String, DefaultStreamProducer>producerMap = new HashMap<>();
	private DefaultStreamProducer(String streamName) {
		super(streamName);
	}
	private DefaultStreamProducer(String streamName, long maxLength, boolean isApprox) {
		super(streamName,maxLength,isApprox);
	}
	private static final Logger LOGGER = Logger.getLogger(DefaultStreamProducer.class.getName());
	/**
	 * Synchronized so that two first calls for the same name cannot both create and start a
	 * producer. Lower-casing makes the lookup case-insensitive, so "Global" and "global" share one
	 * producer.
	 */
	private synchronized static DefaultStreamProducer getInstance(String streamName) {
		streamName = streamName.toLowerCase();
		DefaultStreamProducer producer = producerMap.get(streamName);
		if(producer==null) {
			producer = new DefaultStreamProducer(streamName,getMaxSize(streamName),true);
			// The producer is started before it goes into the map, so a producer found in the map
			// has already been started.
			producer.startStream();
			producerMap.put(streamName, producer);
		}
		
		return producer;
	}
	
	public static void updateMaxStreamSize(String streamName,long maxSize) {
		streamName = streamName.toLowerCase();
		// Unknown names are ignored here; no producer is created.
		if(producerMap.containsKey(streamName)) {
			producerMap.get(streamName).updateMaxLength(maxSize);
		}
	}
	public static void clearProducers() {
		producerMap.clear();
	}
	public static void removeProducer(String producerName) {
		// The name is used as given and is not lower-cased, so it only matches if the caller
		// passes the lower-case key.
		producerMap.remove(producerName);
	}
	/**
	 * "GLOBAL" in any case reads a typed setting with default 10000. Other streams read their own
	 * stream setting with default "2000". On IAMException the initial 2000 is kept.
	 */
	private static long getMaxSize(String streamName) {
		long maxSize =2000;
		if("GLOBAL".equalsIgnoreCase(streamName)) {
			maxSize = AccountsConfiguration.getConfigurationTyped("redis.streams.global.size", 10000L);
		}
		else {
			try {
				maxSize = IAMUtil.getLong(IAMProxy._getIAMInstance().getCacheAPI().getRedisStreamConfiguration(streamName, "redis.streams.size", "2000"));
			}catch (IAMException e) {
				LOGGER.log(Level.WARNING, "Exception when gettting stream size of streamName {0}, {1}", new Object[] {streamName,e});
			}
		}
		
		return maxSize;
	}
	public static void constructAndSend(String destination, RedisMessageProto.IAMNotification proto) {
		Map<String,String> msg = new HashMap<>(1);
		try {
			// ISO-8859-1 maps each byte to exactly one char, so the same charset turns the string
			// back into the original bytes.
			msg.put("proto", proto.toByteString().toString("ISO-8859-1"));
			getInstance(destination).produceNotification(msg);
		}catch(Exception e) {
			LOGGER.log(Level.WARNING,"Exception while producing notification",e);
		}
		
		// This runs after the try block, so the statistic is recorded even when producing failed.
		RedisStats.notificationStats(destination,proto.getMethod());
	}
	public static void updateStreamProps(String streamName, int maxLen) {
		// Unlike updateMaxStreamSize, this creates and starts the producer if it does not exist
		// yet.
		getInstance(streamName).updateMaxLength(maxLen);
	}
	
}
