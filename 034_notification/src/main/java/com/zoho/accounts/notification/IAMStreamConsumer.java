/*
 * Reads a Redis stream on a background daemon thread and hands each entry's field map to the
 * subclass's onMessage. The loop repeats while the inherited run flag is true. Each pass reads up
 * to count entries after the cursor held in entry, then moves that cursor to the last ID seen. An
 * empty read sleeps for waitMillis. Read failures go to logException, which limits how often
 * warnings are logged for each stream name.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMStreamConsumer extends IAMStream {
	
	private static final Logger LOGGER = Logger.getLogger(IAMStreamConsumer.class.getName());
	protected int count = 100;
	protected long waitMillis = 100;
	
	/**
	 * Starts the cursor at construction time with sequence 0, so entries added before this object
	 * was built are not read.
	 */
	StreamEntryID from_Id = new StreamEntryID(System.currentTimeMillis(), 0);
	/**
	 * Field initializers run after the IAMStream constructor, so streamName here is the value that
	 * constructor set.
	 */
	RedisStreamEntry<String,StreamEntryID> entry = new RedisStreamEntry<String, StreamEntryID>(streamName, from_Id);
	
	protected Thread consumerThread = null;
	private final Runnable consumer = new Runnable() {
		
		@Override
		public void run() {
			
			while(run) {
				// Consumers of the same stream name in this JVM lock on the interned name and read
				// one at a time; the lock is also held during the sleep.
				synchronized (streamName.intern()) {
					try {
						
						RedisStream stream = getStream();
						List<Map.Entry<String, List<StreamEntry>>> result = stream.xread(count, -1, entry);
						if(result != null && !result.isEmpty()) {
							
							for(StreamEntry value : result.get(0).getValue()) {
								
								StreamEntryID id = value.getID();
								// The cursor moves before onMessage runs, so an entry whose
								// handler throws is not read again. xread returns only IDs
								// above the cursor.
								from_Id = id;
								try {
									onMessage(value.getFields());
									LOGGER.log(Level.FINE,"processed from stream {0}, -- entry : ", new Object[] {streamName, id});
								}catch (Exception e) {
									LOGGER.log(Level.SEVERE, "Exception when invoking message", e);
									LOGGER.log(Level.SEVERE,"Exception when invoking message for the entry : {0}",value);
								}
							}
							// The cursor moves once per batch, and the next xread starts after it.
							entry.setValue(from_Id);
						}else {
							Thread.sleep(getWaitTimeInMillies());
						}
					}catch (Exception e) {
						logException(streamName, e);
					}
				}
			}
		}
	};
	
	public static final int TIME_INTERVAL = 15; // in mins
	public static ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<>();
	
	protected static void logException(String streamName, Exception e) {
		Long lastLoggedTime = lastLoggedTimeMap.get(streamName);
		// Logs at most once per stream every TIME_INTERVAL minutes (900000 ms). After a log at T,
		// an error at T+10 min is dropped and one at T+16 min is logged. The map is static, so all
		// consumers share it.
		if(lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > lastLoggedTime + (1000*60*TIME_INTERVAL)) {
			LOGGER.log(Level.WARNING, "Exception in reading Stream {0} with Exception {1}", new Object[] {streamName, e});
			LOGGER.log(Level.INFO, "Exception trace", e);
			lastLoggedTimeMap.put(streamName, System.currentTimeMillis());
		}
	}
	
	protected IAMStreamConsumer(String streamName) {
		super(streamName);
	}
	
	protected IAMStreamConsumer(String streamName, int count) {
		super(streamName);
		this.count = count;
	}
	
	
	protected IAMStreamConsumer(String streamName, int count, long waitMillis) {
		super(streamName);
		this.count = count;
		this.waitMillis = waitMillis;
	}
	
	public IAMStreamConsumer setCount(int count) {
		this.count = count;
		return this;
	}
	

	public IAMStreamConsumer setWaitMillis(long waitMillis) {
		this.waitMillis = waitMillis;
		return this;
	}
	
	@Override
	public void startStream() {
		super.startStream();
		// Builds a thread only when none exists, so a subclass that sets consumerThread before
		// calling this keeps its own thread.
		if(consumerThread == null) {
			consumerThread = new Thread(consumer);
			consumerThread.setName(streamName+" :: STREAM");
			consumerThread.setDaemon(true);
			consumerThread.start();
		}
	}
	
	@Override
	public void stopStream() {
		super.stopStream();
		// Clearing the field lets a later startStream build a new thread; the old loop ends only
		// when run turns false.
		consumerThread = null;
	}
	
	protected long getWaitTimeInMillies() {
		return waitMillis;
	}
	
	public abstract void onMessage(Map<String,String> fields);
	protected void handleException(Exception e) {
		logException(streamName, e);
	}
	protected RedisStream getStream() {
		return IAMStreamUtil.optCorrectStream(streamName);
	}
}
