/*
 * Tracks requests that are still running and, on a timer that first fires after 15 seconds and
 * then every 30 seconds, scans them for ones that are hogging CPU or appear hung, reporting those
 * through a shared REQUEST MetricHolder. Requests enter through addStartedRequest and leave
 * through addCompletedRequest, removeRequest or the scan. Both the scan and completion remove the
 * request from the same map and act only when that removal returns a value, so a request is
 * reported by only one of the two paths. removeRequest drops the request from this map and from
 * TEHandler and ThreadDataHandler without reporting it.
 */
package com.zoho.instrument;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestHolder{

    /**
     * Used as a concurrent set: the empty-string value only marks presence, and a non-null result
     * from remove tells the caller it now owns the request's reporting.
     */
    private static ConcurrentHashMap<Request, String> startedRequest = new ConcurrentHashMap<>();
    private static ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
    /**
     * Both timer values are in milliseconds.
     */
    private static long hang_thread_start_delay = 15000;
    private static long hang_thread_interval = 30000;
    /**
     * Thresholds are compared with the request's wall-clock age in milliseconds and can be
     * overridden from configuration.
     */
    private static int cpu_hogging_threshold_web = 30000;
    private static int cpu_hogging_threshold_schedules = 60000;
    private static MetricHolder holder = null;
    private static Logger logger = Logger.getLogger(RequestHolder.class.getName());

    static {
        try {
            JVMetrics.init();
            holder = new MetricHolder(MetricHolder.MetricHolderType.REQUEST);
            Timer hangThreadIdentifier = new Timer("Hang-Thread-Identifier");

            // A configured value of 0 keeps the built-in default, for example 30000 ms for web
            // requests.
            cpu_hogging_threshold_web = Configuration.getFromConstantMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_WEB).intValue() == 0 ? cpu_hogging_threshold_web : Configuration.getFromConstantMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_WEB).intValue();
            cpu_hogging_threshold_schedules = Configuration.getFromConstantMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_SCHEDULES).intValue() == 0 ? cpu_hogging_threshold_schedules : Configuration.getFromConstantMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_SCHEDULES).intValue();

            hangThreadIdentifier.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        sendProblematicRequestsToServer();
                        holder.sendMetricQueueFullStats();
                        TimeSeriesDispatcher.getMetricHolder().sendMetricQueueFullStats();
                    } catch (Throwable exc) {
                        logger.log(Level.INFO, "Exception while sending hanged request to server", exc);
                    }
                }
            }, hang_thread_start_delay, hang_thread_interval);
        } catch (Throwable t) {
            // Failures are logged so the class still loads, but holder may then stay null.
            logger.log(Level.SEVERE, "Exception in RequestHolder initializing ", t);
        }
    }

    public static void addStartedRequest(Request req) {
        startedRequest.put(req, "");
    }

    public static void removeRequest(Request req){
        startedRequest.remove(req);
        TEHandler.removeRequest(req);
        ThreadDataHandler.removeRequest(req);
    }

    public static void addCompletedRequest(Request req) throws Exception {

        // The result is null if the request was never registered or the scan has already taken it
        // as hung or CPU-hogging; in that case it is not reported a second time.
        String value = startedRequest.remove(req);
        if(!Configuration.isRequestEligibleToSend(req) || value == null){
            return;
        }

        if(req.canBeInstrumented){
            holder.addMetrics(req);
        }
    }

    private static void sendProblematicRequestsToServer() {
        for (Map.Entry<Request, String> entry : startedRequest.entrySet()) {
            Request req = entry.getKey();
            // The CPU check runs first, so when it matches, isHanged is skipped and that request's
            // hang counters are not updated in this scan.
            if (isCPUHoggingRequest(req) || isHanged(req)) {
                // A null result means a completing thread removed the request after the checks, so
                // it is skipped to avoid a double report.
                if(startedRequest.remove(req) == null){
                    continue;
                }
                // Captures the live thread's stack at this moment as the request's trace, because
                // the request has not finished.
                String trace = Request.convertArrayToString(req.currentThread.getStackTrace());
                req.setExceptionTrace(trace);
                req.setErrMsg("");
                req.computeCpuTimeAndMemoryAllocated();
                holder.addMetrics(req);
            }
        }
    }

    /**
     * Applies only while getDuration() is 0. Each scan compares the thread's CPU time, blocked
     * count and waited count with the previous sample. Any change stores the new sample and resets
     * the counter. Five identical samples in a row mark the request as hung.
     */
    private static boolean isHanged(Request req) {
        if(req.getDuration() == 0L){
            ThreadInfo threadInfo = mxBean.getThreadInfo(req.getThreadID());
            if(threadInfo == null){           // thread no longer alive
                return false;
            }

            long currentCpuTime = mxBean.getThreadCpuTime(req.getThreadID());
            long blockedCount = threadInfo.getBlockedCount();
            long waitedCount = threadInfo.getWaitedCount();

            if(req.oldCpuTime == currentCpuTime && req.oldThreadBlockedCount == blockedCount && req.oldWaitedCount == waitedCount){
                req.noOfSameStateSeen++;
                // At the 30-second scan interval, five unchanged samples mean about 150 seconds
                // with no CPU progress and no new blocking or waiting.
                if (req.noOfSameStateSeen >= 5) {
                    req.setISFailed(Request.HANGED_STATUS);
                    ThreadDataHandler.addThreadInfo(req);
                    return true;
                }
            } else {
                req.oldCpuTime = currentCpuTime;
                req.oldThreadBlockedCount = blockedCount;
                req.oldWaitedCount = waitedCount;
                req.noOfSameStateSeen = 0;
            }
            // Scheduled requests that carry a custom string are handed to TEHandler on every scan
            // that does not declare them hung, with their current age in milliseconds.
            if ((req.getRequestType() == Request.requestType.SCHEDULE_REQUEST.ordinal()) && (req.getCustomString() != null)) {
                TEHandler.sendLongRunningJobs(req, System.currentTimeMillis() - req.getStartTime());
            }
        }
        return false;
    }


    /**
     * A request counts as hogging once it is older than its type's threshold and its CPU time
     * since getCpuTime() is at least 80% of its age. Example: a web request 40000 ms old that has
     * used 33000 ms of CPU gives 33000*100/40000 = 82, so it is marked HIGH_CPU_STATUS.
     */
    private static boolean isCPUHoggingRequest(Request req){
        long threshold = 0L;
        if(req.getRequestType() == Request.requestType.SCHEDULE_REQUEST.ordinal())
        {
            threshold = cpu_hogging_threshold_schedules;
        }
        else
        {
            threshold = cpu_hogging_threshold_web;
        }
        logger.log(Level.FINE, "Threshold for request is {0}", threshold);
        long currentTime = System.currentTimeMillis();
        long requestCurrentAliveTime = currentTime - req.getStartTime();
        logger.log(Level.FINE, "request alive time "+requestCurrentAliveTime);
        if(requestCurrentAliveTime > threshold)
        {
            // The MXBean reports nanoseconds, which are converted to milliseconds before
            // getCpuTime() is subtracted as the baseline.
            long currentCpuTime = (TimeUnit.NANOSECONDS.toMillis(mxBean.getThreadCpuTime(req.getThreadID())) - req.getCpuTime()); // alive CPU computation in milli seconds
            if(currentCpuTime != 0 && requestCurrentAliveTime != 0)
            {
                int percentageOfTimeTaken = (int) ((currentCpuTime*100)/requestCurrentAliveTime);
                logger.log(Level.FINE, "percentage of time taken "+percentageOfTimeTaken);
                if(percentageOfTimeTaken >= 80)
                {
                    req.setISFailed(Request.HIGH_CPU_STATUS);
                    return true;
                }
            }
        }
        return false;
    }

    public static MetricHolder getMetricHolder() {
        return holder;
    }
}
