/*
 * Base for stats backends that accumulate counters in memory and periodically hand them to a
 * subclass to persist. incrementStat adds to a two-level map from key to field to count. A daemon
 * thread started by initializeStatsThread swaps that map out every ten seconds and passes the
 * snapshot to dumpStats, and handleFailure lets a subclass merge an unsent snapshot back in.
 * setCurrentThreadData must run before the thread starts, because the thread is named after the
 * stats type. Collection starts halted.
 */
package com.zoho.accounts.stats;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class CacheStats {

    private final Object waitObj = new Object();
    private Thread monitorThread = null;
    private StatsType type;
    private Boolean inited = false;
    private Boolean runCtrl = true;
    /**
     * Because this starts true, callers that check isHalted record nothing until
     * startStatsCollection or startStatsThread runs.
     */
    private Boolean haltmode = true;

    protected int currentServiceId = -1;
    protected String currentServerIP = null;

    /**
     * Outer key is the stat key and the inner map goes from field to running count; both are
     * lowercased on insert.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> statsMap = new ConcurrentHashMap<>();
    private static final long SLEEP_TIME = 10000;

    private static final Logger LOGGER = Logger.getLogger(CacheStats.class.getName());

    public void incrementStat(String key, String field) {
        incrementStat(key, field, 1);
    }

    private void incrementStat(String key, String field, long count) {

        // Keys and fields are lowercased, so two calls with field ABC and one with abc leave a
        // single counter abc at 3.
        key = key.toLowerCase();
        if (!statsMap.containsKey(key)) {
            statsMap.put(key, new ConcurrentHashMap<String, Long>());
        }

        ConcurrentHashMap<String, Long> map = statsMap.get(key);

        field = field.toLowerCase();
        if (!map.containsKey(field)) {
            map.put(field, 0l);
        }
        // A new field starts at 0 and then gets count added, so the first call with count 1 stores
        // 1.
        map.put(field, map.get(field) + count);
    }

    protected void handleFailure(ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> statsMapDump) {
        if (statsMapDump != null) {
            for (String key : statsMapDump.keySet()) {
                // Each key is removed from the snapshot as its counts are re-added to the live
                // map, so the snapshot ends empty and is not merged twice if passed again.
                ConcurrentHashMap<String, Long> map = statsMapDump.remove(key);

                for (String field : map.keySet()) {
                    incrementStat(key, field, map.get(field));
                }
            }
        }
    }

    protected synchronized void initializeStatsThread() {
        if (inited) {
            return;
        }
        try {
            runCtrl = true;
            // The subclass hook runs before any thread exists. If it throws, no thread starts,
            // inited stays false and collection is halted.
            onStatsThreadInited();

            // A thread still running from an earlier start is kept rather than duplicated.
            if (monitorThread == null) {
                monitorThread = new Thread(monitorRunnable);
                monitorThread.setName(type.name());
                monitorThread.setDaemon(true);
                monitorThread.start();
            }
            inited = true;
            LOGGER.log(Level.WARNING, "@@@$Started REDIS stats thread");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "@@@$exception during starting redis stats", e);
            haltmode = true;
        }
    }

    protected abstract void onStatsThreadInited();

    private final Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {

            while (runCtrl) {
                ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> temp = null;

                try {
                    // Copy, clear and dump happen under the statsMap lock. If dumpStats throws,
                    // that snapshot is lost unless the subclass has passed it to handleFailure.
                    synchronized (statsMap) {
                        temp = new ConcurrentHashMap<>();
                        temp.putAll(statsMap);
                        statsMap.clear();
                        dumpStats(temp);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Error in stats monitor", e);
                }

                try {
                    synchronized (waitObj) {
                        // Waits up to SLEEP_TIME (10 s) between dumps. Nothing in this class
                        // notifies waitObj, so a stop takes effect only after the current wait
                        // ends.
                        waitObj.wait(SLEEP_TIME);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "error in sleeping", e);

                }
            }

            // Clearing the reference lets a later initializeStatsThread start a fresh thread.
            monitorThread = null;
        }
    };

    protected abstract long getHash(String methodId);

    public abstract void dumpStats(ConcurrentHashMap<String, ConcurrentHashMap<String, Long>> statsMapDump) throws Exception;

    public void stopStatsThread() {
        runCtrl = false;
        // Setting inited makes initializeStatsThread return at once until startStatsThread clears
        // it again.
        inited = true;
        stopStatsCollection();
    }

    public void stopStatsCollection() {
        haltmode = true;
    }

    public void startStatsThread() {
        inited = false;
        startStatsCollection();
        initializeStatsThread();
    }

    public void startStatsCollection() {
        haltmode = false;
    }
    
    public boolean isHalted() {
        return haltmode;
    }

    protected void setCurrentThreadData(int serviceId, String ip, StatsType type) {
        this.currentServiceId = serviceId;
        this.currentServerIP = ip;
        this.type = type;
    }

    /**
     * Builds a new formatter on each call and formats in the default time zone, giving the hourly
     * bucket yyyy-MM-dd-HH used in stat keys.
     */
    public static String getDateHour(long milliSeconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
        return dateFormat.format(new Date(milliSeconds));
    }

    public enum CacheStatsImpl {

        REDIS_STATS("com.zoho.accounts.stats.impl.RedisMapStats");

        private String className = "";

        private CacheStatsImpl(String className) {
            this.className = className;
        }

        private String getClassName() {
            return this.className;
        }

        /**
         * Loads the named class through the context class loader and its no-argument constructor,
         * without starting a thread. Returns null if loading or construction fails.
         */
        public CacheStats createInstanceForHash() {
            CacheStats statsImpl = null;
            try {
                statsImpl = (CacheStats) Thread.currentThread().getContextClassLoader().loadClass(getClassName())
                        .newInstance();
            } catch (Exception e) {
                Logger.getLogger(CacheStatsImpl.class.getName()).log(Level.WARNING,
                        "Exception during resolving redis cachestats impl", e);
            }
            return statsImpl;
        }

        /**
         * Uses the (String, int, Properties) constructor with the stats server address, port and
         * properties, then sets the service data and starts collection and the thread, in that
         * order. Returns null if the class cannot be loaded or built.
         */
        public CacheStats createInstance(int serviceId, String currentServerIp, String statsServerIp, int statsServerPort,
                Properties props, StatsType type) {
            CacheStats statsImpl = null;
            try {
                Constructor cons = Thread.currentThread().getContextClassLoader().loadClass(getClassName())
                        .getDeclaredConstructor(String.class, int.class, Properties.class);
                statsImpl = (CacheStats) cons.newInstance(statsServerIp, statsServerPort, props);
                statsImpl.setCurrentThreadData(serviceId, currentServerIp, type);
                statsImpl.startStatsThread();
            } catch (Exception e) {
                Logger.getLogger(CacheStatsImpl.class.getName()).log(Level.WARNING,
                        "Exception during resolving redis cachestats impl", e);
            }
            return statsImpl;
        }
    }

    public enum StatsType {
        API_STATS, URI_STATS
    }
}
