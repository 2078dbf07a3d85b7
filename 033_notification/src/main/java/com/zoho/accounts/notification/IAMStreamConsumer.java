/*
 * Runs a polling loop that reads a Redis stream from a moving entry ID and hands each entry's
 * fields to the subclass's onMessage. startStream starts the loop on a daemon thread. The loop
 * runs while the inherited run flag is set. Each pass looks up the stream's node through
 * IAMStreamUtil.getCorrectStream. It reads up to count entries starting at the shared read
 * position held in from_Id and entry. When nothing comes back it sleeps waitMillis. Read failures
 * are logged through a per-stream limiter that writes at most once every TIME_INTERVAL minutes.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMStreamConsumer extends IAMStream implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(IAMStreamConsumer.class.getName());
    @Override
    public void run() {
        while (this.run) {
            // Locking on the interned name makes every consumer in this JVM that uses the same
            // stream name take turns.
            synchronized (streamName.intern()) {
                try {
                    // The node is looked up on every pass, so a reInitCluster between passes takes
                    // effect on the next read.
                    RedisStream stream = IAMStreamUtil.getCorrectStream(streamName);
                    List<Map.Entry<String, List<StreamEntry>>> result = stream.xread(count, -1, entry);
                    if (result == null || result.isEmpty()) {
                        Thread.sleep(waitMillis);
                    } else {
                        StreamEntry value = null;
                        // The loop variable shadows the field entry; once the loop ends, entry
                        // again means the shared RedisStreamEntry.
                        for (StreamEntry entry : result.get(0).getValue()) {
                            StreamEntryID id = entry.getID();
                            value = entry;
                            // The position moves to one sequence past the current entry, for
                            // example from 1700000000000-3 to 1700000000000-4. It moves before
                            // onMessage is called, so an entry whose handler throws is not read
                            // again.
                            from_Id = new StreamEntryID(id.getTime(), id.getSequence() + 1);
                            // Each handler failure is caught here on its own, so the rest of the
                            // batch is still delivered.
                            try {
                                this.onMessage(entry.getFields());
                                LOGGER.log(Level.FINE, "processed from stream {0}, -- entry : ",new Object[]{this.streamName,id});
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception when invoking message", e);
                                LOGGER.log(Level.SEVERE,"Exception when invoking message for the entry : {0}",value);
                            }
                        }
                        // from_Id was replaced by a new object, and entry still holds the old one.
                        // Without this call the next xread would start from the old position
                        // again.
                        entry.setValue(from_Id);
                    }
                } catch (Exception e) {
				    logException(this.streamName, e);
                }
            }
        }
    }
    public abstract void onMessage(Map<String, String> fields);

    /**
     * Maps each stream name to the time in milliseconds of its last logged read failure. A value
     * of -1 or a missing key lets the next failure through.
     */
    public static ConcurrentHashMap<String, Long> lastLoggedTimeMap = new ConcurrentHashMap<>();

    protected static void logException(String streamName, Exception e) {
        Long lastLoggedTime = lastLoggedTimeMap.get(streamName);
        // With TIME_INTERVAL at 15, the window is 15 * 60 * 1000 = 900000 ms. A failure 10 minutes
        // after the last logged one is dropped, and one 16 minutes after is logged.
        if (lastLoggedTime == null || lastLoggedTime == -1 || System.currentTimeMillis() > lastLoggedTime + TIME_INTERVAL * 60 * 1000) {
            LOGGER.log(Level.WARNING, "Exception in reading Stream {0} with Exception {1}", new Object[]{streamName,e});
            LOGGER.log(Level.INFO, "Exception trace", e);
            lastLoggedTimeMap.put(streamName, System.currentTimeMillis());
        }
    }


    protected int count = 100;
    protected long waitMillis = 100;
    /**
     * The start is the construction time with sequence 0, so entries added before the consumer was
     * created are not read.
     */
    StreamEntryID from_Id = new StreamEntryID(System.currentTimeMillis(), 0);
    /**
     * Field initializers run after the superclass constructor returns, so this sees whatever
     * streamName that constructor left.
     */
    RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<>(this.streamName, from_Id);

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

    protected Thread consumerThread = null;

    /**
     * The thread is created only when none is held, so repeated calls while running start no
     * second loop.
     */
    @Override
    public void startStream() {
        super.startStream();
        if(consumerThread == null) {
            consumerThread = new Thread(consumer);
            consumerThread.setName(this.streamName + " :: STREAM");
            consumerThread.setDaemon(true);
            consumerThread.start();
        }
    }

    @Override
    public void stopStream() {
        // Dropping the reference lets a later startStream create a new thread. The old loop only
        // stops once the run flag is false.
        super.stopStream();
        consumerThread = null;
    }

    /**
     * Runs the same read loop as run(). This is the task startStream hands to the thread.
     */
    private final Runnable consumer = new Runnable() {

        @Override
        public void run() {
            while(run) {
                synchronized (streamName.intern()) {
                    try {
                        RedisStream stream = IAMStreamUtil.getCorrectStream(streamName);
                        List<Map.Entry<String, List<StreamEntry>>> result = stream.xread(count, -1, entry);

                        if (result == null || result.isEmpty()) {
                            Thread.sleep(waitMillis);
                        } else {
                            StreamEntry value = null;
                            for (StreamEntry entry : result.get(0).getValue()) {
                                StreamEntryID id = entry.getID();
                                value = entry;
                                from_Id = new StreamEntryID(id.getTime(), id.getSequence() + 1);
                                try {
                                    onMessage(entry.getFields());
                                    LOGGER.log(Level.FINE, "processed from stream {0}, -- entry : ",new Object[]{streamName,id});
                                } catch (Exception e) {
                                    LOGGER.log(Level.SEVERE, "Exception when invoking message", e);
                                    LOGGER.log(Level.SEVERE,"Exception when invoking message for the entry : {0}",value);
                                }
                            }
                            entry.setValue(from_Id);
                        }
                    } catch (Exception e) {
                        logException(streamName, e);
                    }
                }
            }
        }

    };

    public static final int TIME_INTERVAL = 15; //minutes

}
