/*
 * Buffers metric objects for one MetricHolderType in a bounded queue and drains them to that
 * type's StatsClient on a dedicated timer thread. Constructing a holder registers it in a static
 * map keyed by type, replacing any earlier holder of that type, and starts the sender. Producers
 * call addMetrics, which drops the object when the queue is full and counts the drop.
 * sendMetricQueueFullStats reports that count as a summed JVM time series and resets it.
 */
package com.zoho.instrument;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetricHolder {

    public static enum MetricHolderType {
        REQUEST, LINE, HISTOGRAM, FEATURE_TRACKER, QUERY, PACKETLOSS, SERVERMETRICS
    }

    private int queue_size = Configuration.getFromConstantMap(Configuration.Constants.QUEUE_SIZE);
    /**
     * A configured size of 0 means a capacity of 1000.
     */
    private BlockingQueue<Object> completedRequest = new LinkedBlockingQueue<>( queue_size == 0 ? 1000 : queue_size);
    private static long start_delay = 5 * 1000;
    /**
     * Period of the timer task in ms. The task body loops forever on take(), so it runs once after
     * the 5 s start_delay and no later period ever fires.
     */
    private static long interval = 100;
    /**
     * Lookup table for getHolder; the last holder constructed for a type wins.
     */
    private static Map<MetricHolderType, MetricHolder> holderMap = new HashMap<>();
    private static Logger logger = Logger.getLogger(MetricHolder.class.getName());
    private AtomicLong currentQueueFull = new AtomicLong();
    private StatsClient client = null;
    private MetricHolderType holderType;
    /**
     * Time of the last queue-full log message, used to limit that message to once per minute.
     */
    private long lastIntimidatedTime = 0L;

    public MetricHolder(MetricHolderType type) {
        this.holderType = type;
        holderMap.put(type, this);
        startMetricSenderThread(type);
    }
    
    public static MetricHolder getHolder(MetricHolderType type){
        return holderMap.get(type);
    }

    private void startMetricSenderThread(MetricHolderType type) {
        Timer timer = new Timer("metric-sender-"+type.name());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This call never returns, so the single scheduled execution becomes the permanent
                // consumer loop on the timer's thread.
                sendCompletedReqToServer();
            }
        }, start_delay, interval);

    }


    public void addMetrics(Object metrics) {
        boolean isadded = completedRequest.offer(metrics);
        if (!isadded) {
            currentQueueFull.incrementAndGet();
            // Drops in the PACKETLOSS holder are only counted, not passed on to
            // PacketLossIdentifier.
            if (this.holderType != MetricHolderType.PACKETLOSS) {
                PacketLossIdentifier.sendPacketLoss(this.holderType);
            }

            if (System.currentTimeMillis() - this.lastIntimidatedTime > 60000L) {
                // The logged size is the configured constant, so it reads 0 when the 1000 default
                // is in effect.
                logger.log(Level.INFO, "Instrumentation Queue is full. size :" + Configuration.getFromConstantMap(Configuration.Constants.QUEUE_SIZE) + ". So discarding monitoring of the request");
                this.lastIntimidatedTime = System.currentTimeMillis();
            }
        }
    }


    private void sendCompletedReqToServer() {
        while (true) {
            try {
                // Blocks until an item arrives. Any Throwable, including an interrupt, is logged
                // and the loop goes on.
                Object metricObject = completedRequest.take();
                marshallAndSend(metricObject);
            } catch (Throwable exc) {
                logger.log(Level.INFO, "Exception while taking metrics from queue", exc);
            }
        }
    }

    private void marshallAndSend(Object metrics) {
        try {
            StatsClient client = getClient();
            // While no client is registered for this type, each item taken is discarded, not put
            // back on the queue.
            if (client == null) {
                return;
            }
            client.sendDataToServer(metrics);
        } catch (Throwable exc) {
            logger.log(Level.INFO, "Exception while sending request metrics to server", exc); 
        }
    }

    private StatsClient getClient() {
        if(client == null){
            // The client is cached after the first non-null lookup; while the lookup returns null,
            // it is retried for every item.
            client = MonitoringClient.getClient(holderType);
        }
        return client;
    }

    void sendMetricQueueFullStats() throws Exception {
        // getAndSet(0) reads and clears the count in one atomic step, so drops counted during this
        // send go into the next report.
        long currentQueueFullCount = currentQueueFull.getAndSet(0);
        TimeSeriesDispatcher.add("MI_Queue_Full_"+holderType.name(), System.currentTimeMillis(), currentQueueFullCount, StatsVO.AggregationPolicy.SUM, com.zoho.instrument.Stats.Scope.JVM, StatsVO.Space.FRAMEWORK);
    }
}
