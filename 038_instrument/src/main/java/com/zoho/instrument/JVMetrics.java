package com.zoho.instrument;

import com.sun.management.UnixOperatingSystemMXBean;
import com.zoho.instrument.event.Event;
import com.zoho.instrument.jmx.JMXCollector;

import java.lang.management.BufferPoolMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides methods to record the jvm metrics like GC count, GC time and other jvm metrics <br>
 * This keeps track of the different GCs present in the JVM and generates events when GC threshold exceeds.
 * Only local JVM are tracked.
     */
public class JVMetrics {
    /**
     * Example: constructFrameworkParameter("Open_FD") gives "com.zoho.sas_Open_FD".
     */
    private static String framework_identifier = "com.zoho.sas";
    private static Logger logger = Logger.getLogger(JVMetrics.class.getName());
    /**
     * Keyed by collector name; keeps each collector's last cumulative count and time so
     * dumpGCMetrics can report per-run deltas.
     */
    private static Map<String, GarbageCollector> nameVsColl;
    private static CompilationMXBean compBean;
    static {
        nameVsColl = new HashMap<String, GarbageCollector>();
        compBean = ManagementFactory.getCompilationMXBean();
    }

    private static boolean heap_mem_monitoring_disabled;
    private static Map<String, String> memoryPool;
    /**
     * Starts at 0, so the first run reports the whole compilation time since JVM start.
     */
    private static long oldCompilationTime = 0L;
    private static Timer jvmMetrics;

    private static UnixOperatingSystemMXBean uosBean = null;
    private static long gcDurationThreshold;
    private static long memoryPoolThreshold;

    static {
        heap_mem_monitoring_disabled = Boolean.getBoolean(JVMetrics.class.getName() + ".disableHeapMon");
        // A configured value of 0 means unset: the default is 30000 ms (30 s), compared with
        // per-run GC time in ms.
        gcDurationThreshold = ((Configuration.getFromConstantMap(Configuration.Constants.GC_DURATION_THRESHOLD))==0)?30000:(Configuration.getFromConstantMap(Configuration.Constants.GC_DURATION_THRESHOLD));
        // Defaults to 10 percent free when the configured value is 0.
        memoryPoolThreshold = ((Configuration.getFromConstantMap(Configuration.Constants.MEM_POOL_FREE_PERCENTAGE_THRESHOLD))==0)?10:(Configuration.getFromConstantMap(Configuration.Constants.MEM_POOL_FREE_PERCENTAGE_THRESHOLD));
        /*
         * memoryPool values are in uppercase letters because the value is used to create the event name
         */
        memoryPool = new HashMap<String, String>();
        // The Timer thread is created at class load, even if init is never called.
        jvmMetrics = new Timer("JVMMetrics");
    }

    static void init() throws Exception {
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // The open file descriptor metric is reported only when this bean is available.
        if (osBean instanceof UnixOperatingSystemMXBean) {
            uosBean = (UnixOperatingSystemMXBean) osBean;
        }

        // The three CodeHeap pools map to the same CODE_CACHE name, so they share one event.
        memoryPool.put("Metaspace", "METASPACE");
        memoryPool.put("Compressed Class Space", "COMPRESSED_CLASS_SPACE");
        memoryPool.put("Code Cache", "CODE_CACHE");
        memoryPool.put("CodeHeap 'profiled nmethods'", "CODE_CACHE");
        memoryPool.put("CodeHeap 'non-nmethods'", "CODE_CACHE");
        memoryPool.put("CodeHeap 'non-profiled nmethods'", "CODE_CACHE");

        JMXCollector.initialize();

        // First run after 15 s, then every 60 s. Catching Throwable keeps one failing run from
        // ending the Timer thread and all later runs.
        jvmMetrics.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    dumpMetrics();
                } catch (Throwable exc) {
                    logger.log(Level.INFO, "Exception while jvm metrics", exc);
                }
            }
        }, 15 * 1000L, 60 * 1000L);
    }

    /**
     * An exception in one step skips the remaining steps for this run.
     */
    public static void dumpMetrics() throws Exception {
        dumpGCMetrics();
        dumpHeapSpaceMetrics();
        dumpCompilationTimeMetrics();
        dumpFreeMemoryPercentage();
        dumpFDMetrics();
        dumpDirectAndMappedMemoryAlloc();
        addReqConfStats();
        JMXCollector.collectData();
    }

    private static void addReqConfStats() {
        Configuration.addReqStats();
    }

    /**
     * Populates the memory used by the direct and mapped ByteBuffer pools to the nonheap category
     */
    private static void dumpDirectAndMappedMemoryAlloc() {
        List<BufferPoolMXBean> pools = ManagementFactory.getPlatformMXBeans(BufferPoolMXBean.class);
        for (BufferPoolMXBean pool : pools) {
            // Pools with no buffers are not reported.
            if (pool.getCount() > 0) {
                populateTSMetric("Memory Used By " + pool.getName() + " ByteBuffers",
                            pool.getMemoryUsed(), "nonheap", "jvm");
            }
        }
    }

    /**
     * Populates the number of open file descriptor metric to jvm category
     */
    private static void dumpFDMetrics() {
        if (uosBean != null) {
            long count = uosBean.getOpenFileDescriptorCount();
            populateTSMetric(constructFrameworkParameter("Open_FD"), count, "instance", "jvm");
        }
    }

    /**
     * This method Fetches the MxBeans of the different GCs present in the JVM and populates the params to timeseries
     */
    private static void dumpGCMetrics() {
        long currentGCTime = 0L, totalGCCollectionTime = 0L, totalGCCount = 0L, currentGCCount = 0L;

        List<GarbageCollectorMXBean> garbageCollectorBeans = ManagementFactory.getGarbageCollectorMXBeans();

        for (GarbageCollectorMXBean bean : garbageCollectorBeans) {

            GarbageCollector collector = nameVsColl.get(bean.getName());

            if (collector == null) {
                collector = new GarbageCollector(bean);
                nameVsColl.put(bean.getName(), collector);
            }

            totalGCCollectionTime = bean.getCollectionTime();
            totalGCCount = bean.getCollectionCount();
            /*
             * When the GC collector is invalid , this function returns -1
             */
            totalGCCount = (totalGCCount == -1) ? 0L : totalGCCount;

            // The last values start at 0, so a collector's first run reports totals since JVM
            // start. Example: count 40 then 46 reports 6.
            currentGCCount = (totalGCCount - collector.lastGCCount);
            currentGCTime = totalGCCollectionTime - collector.lastGCCollectionTime;

            populateTSMetric(bean.getName() +"_GC_Count", currentGCCount, "GC_Count","GC");
            populateTSMetric(bean.getName() +"_GC_Time", currentGCTime, "GC_Time", "GC");

            collector.lastGCCollectionTime = totalGCCollectionTime;
            collector.lastGCCount = totalGCCount;

            // The one-minute upper bound suppresses the event for deltas longer than one run
            // period, such as a first-run total.
            if (currentGCTime > gcDurationThreshold && currentGCTime <= 1 * 60 * 1000L) {

                Event.createEvent("LONG_RUNNING_GC", bean.getName() + " Garbage Collection time is " + currentGCTime / 1000
                        + " sec in 1 minute." + "Threshold time :" + gcDurationThreshold / 1000 + " sec in 1 minute", bean.getName(), "JVM_GC", currentGCTime);

            }
        }
    }

    /**
     * Holds the last cumulative values of one collector between runs.
     */
    static class GarbageCollector {

        String collectorName;
        long lastGCCollectionTime;
        long lastGCCount;

        GarbageCollector(GarbageCollectorMXBean bean) {
            collectorName = bean.getName();
        }

        public long lastCollectionTime() {
            return lastGCCollectionTime;
        }

        public long lastGcCount() {
            return lastGCCount;
        }

        public int hashCode() {
            return collectorName.hashCode();
        }

        public boolean equals(Object collector) {
            return (collectorName.equals(((GarbageCollectorMXBean) collector).getName()));
        }
    }

    private static void dumpCompilationTimeMetrics() {
        long totalCompilationTime = compBean.getTotalCompilationTime();
        // Example: 900 ms cumulative after 700 ms last run reports 200.
        long actualCompilationTime = (totalCompilationTime - oldCompilationTime);
        oldCompilationTime = totalCompilationTime;
        populateTSMetric(constructFrameworkParameter("Compilation_Time"),
        									actualCompilationTime, "instance", "jvm");
    }

    /**
     * Free Memory Percentage = ((maxMemory - totalMemory + freeMemory) / maxMemory) * 100
     * This returns the free memory with respect to the maximum memory, not only the committed memory.
     * totalMemory returns the current total size of the heap memory currently allocated.
     * maxMemory returns the total amount of memory that the JVM can make use of.
     */
    private static void dumpFreeMemoryPercentage() {
        long freeMemPercentage;
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        long maxMemory = Runtime.getRuntime().maxMemory();
        // Memory not yet committed counts as free. Example: max 1024 MB, total 512, free 112 gives
        // 624 MB, which rounds to 61%.
        long actualFreeMemory = (maxMemory - totalMemory + freeMemory);
        freeMemPercentage = Math.round(((double) actualFreeMemory / maxMemory) * 100);
        populateTSMetric(constructFrameworkParameter("Free_Memory_Percentage"), freeMemPercentage, "instance", "jvm");
    }

    /**
     * List returned by getMemoryPoolMXBeans() method can change over the time, so it is fetched on every run.<br>
     * Skipped when heap_mem_monitoring_disabled is set. An event is created when the free space of a tracked
     * memory pool falls below the threshold percentage.
     */
    private static void dumpHeapSpaceMetrics() {
        System.getProperty("com.zoho.instrument.HeapMon");

        if (heap_mem_monitoring_disabled) {
            return;
        }

        long used, max, commited;

        List<MemoryPoolMXBean> memoryBeans = ManagementFactory.getMemoryPoolMXBeans();

        for (MemoryPoolMXBean mxBean : memoryBeans) {
            String memoryName = mxBean.getName();
            // Apostrophes in names such as "CodeHeap 'profiled nmethods'" are removed for the
            // parameter and event text.
            String memParamName = memoryName.replaceAll("'", "");
            MemoryUsage memObj = mxBean.getUsage();
            used = memObj.getUsed();
            max = memObj.getMax();
            commited = memObj.getCommitted();
            // Only mapped pools with a defined maximum are checked; getMax returns -1 when the
            // maximum is undefined.
            if (memoryPool.containsKey(memoryName) && max > 0L) {
                // Integer math truncates. Example: max 256 MB, used 240 MB gives 6%, below the
                // default 10, so an event is raised.
                if((((max - used) * 100) / max) < memoryPoolThreshold) {
                    String eventDisplayName = memoryPool.get(memoryName);
                    String eventName = "JVM_FREE_" + eventDisplayName + "_TOO_LOW";
                    
					// Registers the event configuration only if none exists for this name yet,
					// with 1L*2*60*1000 = 120000 and 5L*60*1000 = 300000.
					Configuration.addEventConfigIfAbsent(eventName, (1L * 2 * 60 * 1000),
																		(5L * 60 * 1000), true);

                    Event.createEvent(eventName, "Total " + memParamName + ": " + (max / 1024) / 1024 + "MB. Critical free space i.e." + " " + memoryPoolThreshold + "% (threshold) of total space: "
                            + (memoryPoolThreshold * max) / (1024 * 1024 * 100) + "MB." + " " + "Current free space :" + ((max - used) / 1024) / 1024 + "MB.", memParamName, "JVM_GC");
                }
            }
            // Runs for every pool, tracked or not; an undefined max of -1 becomes 0 after the MB
            // division.
            instrumentHeapSpaceMetrics(memParamName, used, max, commited);
        }
    }

    private static void instrumentHeapSpaceMetrics(String memoryName, long used, long max, long committed) {
    	// Values are truncated to whole MB.
    	populateTSMetric(memoryName, used / 1024 / 1024, "Used", "jvmheap");
    	populateTSMetric(memoryName, max / 1024 / 1024, "Max", "jvmheap");
    	populateTSMetric(memoryName, committed / 1024 / 1024, "Commited", "jvmheap");
    }

    private static void populateTSMetric(String param, long value, String category, String entity){
        ParamVO vo = new ParamVO("Jvm-Parameters", param, entity, category, System.currentTimeMillis(), value);
        TimeSeries.sum(vo);
    }

    private static String constructFrameworkParameter(String param) {
        return framework_identifier +"_"+ param;
    }

    /**
     * Adds the framework metric to the stats holder with no aggregation
     */
    private static void populateMetrics(String paramName, long value) {
        String newParamName = constructFrameworkParameter(paramName);
        TimeSeriesDispatcher.getStatsHolder().add(newParamName, System.currentTimeMillis(),
                    value, StatsVO.AggregationPolicy.NONE.ordinal(), Stats.Scope.JVM, StatsVO.Space.FRAMEWORK);
    }
}
