/*
 * Consumes a Redis stream as one named member of a consumer group, on the same daemon-thread model
 * as IAMStreamConsumer but with xreadGroup. Each pass reads up to count entries, gives each field
 * map to onMessage, and acknowledges the batch afterwards when acknowledgeOnReceive is set. Two
 * flags control the waiting, and every failure goes to handleException.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMStreamConsumerGroup extends IAMStreamConsumer{
	
	private static final Logger LOGGER = Logger.getLogger(IAMStreamConsumerGroup.class.getName());
	private String groupName = null;
	private String consumerName = null;
	
	protected boolean isWaitInAppServer;
	protected boolean acknowledgeOnReceive;
	protected boolean sleepIfReceivedEmptyData;
	
	/**
	 * UNRECEIVED_ENTRY asks the group only for entries never delivered to any of its consumers.
	 */
	private StreamEntryID id = StreamEntryID.UNRECEIVED_ENTRY;
	private final Runnable consumerGroup = new Runnable() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			
			while(run) {
				RedisStream stream = getStream();
				// With isWaitInAppServer the read gets -1 and the pause comes from the sleep after
				// it; otherwise waitMillis is passed to the read.
				long waitTime = isWaitInAppServer ? -1:getWaitTimeInMillies();
				try {
					RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<>(streamName, id);
					List<Map.Entry<String,List<StreamEntry>>> resp = stream.xreadGroup(groupName, consumerName, count, waitTime, entry);
					if(resp!=null && !resp.isEmpty()) {
						Map.Entry<String,List<StreamEntry>> result = resp.get(0);
						if (result.getKey().equalsIgnoreCase(streamName)) {
							
							List<StreamEntryID> ids = new ArrayList<>();
							
							List<StreamEntry> values = result.getValue();
							// If onMessage throws, the rest of the batch is skipped and nothing
							// from it is acknowledged.
							for(StreamEntry value : values) {
								onMessage(value.getFields());
								if(acknowledgeOnReceive) {
									ids.add(value.getID());
								}
							}
							
							if(!ids.isEmpty()) {
								StreamEntryID[] ida = new StreamEntryID[ids.size()];
								stream.xack(groupName, streamName, ids.toArray(ida));
							}
						}
					}
					else if(sleepIfReceivedEmptyData) {
						// Sleeps twice the wait: with waitMillis 100 this is 200 ms.
						Thread.sleep(getWaitTimeInMillies()*2);
					}
					
					if(isWaitInAppServer) {
						Thread.sleep(getWaitTimeInMillies());
					}
				}
				catch (Exception e) {
					handleException(e);
				}
			}
		}
	};

	protected IAMStreamConsumerGroup(String streamName, String groupName, String consumerName) {
		super(streamName);
		this.groupName = groupName;
		this.consumerName= consumerName;
	}
	
	protected IAMStreamConsumerGroup(String streamName, String groupName, String consumerName, int count, long waitMillis) {
		super(streamName, count, waitMillis);
		this.groupName = groupName;
		this.consumerName= consumerName;
	}
	
	public void createGroup() {
		RedisStream stream = getStream();
		
		try {
			stream.xgroupCreate(groupName, streamName);
		}catch (Exception e) {
			// Any failure, not only a group that already exists, is logged and swallowed.
			LOGGER.log(Level.INFO, "GroupName {0} already Exists for the stream {1}. {2}", new Object[] {groupName, streamName, e});
		}
	}
	
	@Override
	public void startStream() {
		// Setting consumerThread before super.startStream means the parent sees a thread and does
		// not create its own reader thread. Call this once per thread, since Thread.start throws
		// on a thread that has already started.
		if(consumerThread == null) {
			consumerThread = new Thread(consumerGroup);
			consumerThread.setName(streamName+" :: STREAM");
			consumerThread.setDaemon(true);
		}
		super.startStream();
		consumerThread.start();
	}
	
	@Override
	public void stopStream() {
		super.stopStream();
	}

}
