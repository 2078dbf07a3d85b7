/*
 * Extends the stream consumer to read through a Redis consumer group, with each delivered entry
 * acknowledged after all handlers in its batch succeed. run is the loop that startStream starts on
 * the inherited consumerThread. Each pass asks for entries never delivered to any consumer of the
 * group, waits up to waitMillis for them, passes each entry's fields to onMessage, then
 * acknowledges the whole batch with one xack. createGroup makes the group on the stream's node,
 * and Redis rejects a group read when the group does not exist.
 */
package com.zoho.accounts.notification;

import com.zoho.jedis.v390.StreamEntry;
import com.zoho.jedis.v390.StreamEntryID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IAMStreamConsumerGroup extends IAMStreamConsumer {
    private static final Logger LOGGER = Logger.getLogger(IAMStreamConsumerGroup.class.getName());
    private String groupName = null;
    private String consumerName = null;
    /**
     * UNRECEIVED_ENTRY asks the group only for entries not yet delivered to any of its consumers,
     * so pending entries are never re-read by these loops.
     */
    private StreamEntryID id = StreamEntryID.UNRECEIVED_ENTRY;

    /**
     * Holds the same read-and-acknowledge loop as run().
     */
    private final Runnable consumerGroup = new Runnable() {

        @Override
        public void run() {
            RedisStream stream = IAMStreamUtil.getCorrectStream(streamName);

            while(run) {
                //xreadGroup
                try {

                    RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<String, StreamEntryID>(streamName, id);
                    List<Map.Entry<String, List<StreamEntry>>> resp = stream.xreadGroup(groupName, consumerName, count, waitMillis, entry);
                    if (resp != null && !resp.isEmpty()) {
                        Map.Entry<String, List<StreamEntry>> result = resp.get(0);
                        if (result.getKey().equalsIgnoreCase(streamName)) {
                            //xack
                            List<StreamEntryID> ids = new ArrayList<StreamEntryID>();
                            List<StreamEntry> values = result.getValue();
                            for (StreamEntry entry2 : values) {
                                onMessage(entry2.getFields());
                                ids.add(entry2.getID());
                            }

                            if (!ids.isEmpty()) {
                                StreamEntryID[] ida = new StreamEntryID[ids.size()];
                                stream.xack(groupName, streamName, ids.toArray(ida));
                            }
                        }
                    }
                } catch (Exception e) {
                    logException(streamName, e);
                }
            }

        }
    };

    @Override
    public void run() {
        // Unlike the parent loop, the node is resolved once before the loop, so a later
        // reInitCluster does not change the node this thread reads.
        RedisStream stream = IAMStreamUtil.getCorrectStream(streamName);

        while(run) {
            //xreadGroup
            try {

                RedisStreamEntry<String, StreamEntryID> entry = new RedisStreamEntry<String, StreamEntryID>(streamName, id);
                // Here waitMillis is the block time of the read itself, so this loop needs no
                // sleep when a read returns nothing.
                List<Map.Entry<String, List<StreamEntry>>> resp = stream.xreadGroup(groupName, consumerName, count, waitMillis, entry);
                if (resp != null && !resp.isEmpty()) {
                    Map.Entry<String, List<StreamEntry>> result = resp.get(0);
                    // Only the first result is used, and only if its key matches this stream
                    // ignoring case.
                    if (result.getKey().equalsIgnoreCase(streamName)) {
                        //xack
                        List<StreamEntryID> ids = new ArrayList<StreamEntryID>();
                        List<StreamEntry> values = result.getValue();
                        for (StreamEntry entry2 : values) {
                            // If a handler throws, the exception skips the xack below. The whole
                            // batch, including entries already handled, then stays pending in the
                            // group.
                            onMessage(entry2.getFields());
                            ids.add(entry2.getID());
                        }

                        if (!ids.isEmpty()) {
                            StreamEntryID[] ida = new StreamEntryID[ids.size()];
                            stream.xack(groupName, streamName, ids.toArray(ida));
                        }
                    }
                }
            } catch (Exception e) {
               logException(streamName, e);
            }
        }

    }

    protected IAMStreamConsumerGroup(String streamName, String groupName, String consumerName) {
        super(streamName);
        this.groupName = groupName;
        this.consumerName = consumerName;
    }

    protected IAMStreamConsumerGroup(String streamName, String groupName, String consumerName, int count, long waitMillis) {
        super(streamName, count, waitMillis);
        this.groupName = groupName;
        this.consumerName = consumerName;
    }

    /**
     * Any failure is logged at INFO as an existing group, whatever its cause.
     */
    public void createGroup() {
        RedisStream stream = IAMStreamUtil.getCorrectStream(streamName);

        try {
            stream.xgroupCreate(groupName, streamName);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "GroupName {0} already Exists for the stream {1}. {2}", new Object[]{groupName,streamName,e});
        }
    }

    @Override
    public void startStream() {
        // Creating the thread first makes the parent's startStream see a thread and skip making
        // its own, so this thread runs this class's run.
        if(consumerThread == null) {
            consumerThread = new Thread(this);
            consumerThread.setName(this.streamName + " :: STREAM");
            consumerThread.setDaemon(true);
        }
        super.startStream();
        // Thread.start runs on every call, including when the thread was created by an earlier
        // call.
        consumerThread.start();
    }

    @Override
    public void stopStream() {
        super.stopStream();
    }
}
