/*
 * Samples the busy-thread count of each Catalina thread-pool MBean found at class load and records
 * it as time-series values, both raw and as a percentage of maxThreads. The static block keeps
 * only pools whose name matches the pattern and whose port, currentThreadsBusy and maxThreads can
 * all be read, so run() can read those attributes directly. run() is a TimerTask body meant to be
 * scheduled repeatedly, and it raises an event whenever a pool's percentage is above the
 * threshold.
 */
package com.zoho.instrument;

import com.zoho.instrument.event.Event;

import java.lang.management.ManagementFactory;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ManagementMetrics extends TimerTask{
    private static Logger logger = Logger.getLogger(ManagementMetrics.class.getName());
    /**
     * Threshold in percent; a configured value of 0 is treated as unset and replaced by 90.
     */
    private static Integer threshold = Configuration.getFromConstantMap(Configuration.Constants.TOMCAT_THREADS_USED_THRES) == 0? 90 : Configuration.getFromConstantMap(Configuration.Constants.TOMCAT_THREADS_USED_THRES);
    /**
     * Filled once by the static block; after that it is only read, by run().
     */
    private static Set<ObjectName> objectSet = new HashSet();
    /**
     * Set after the first failure, so repeated failing runs log the exception only once per class
     * load.
     */
    private static boolean issuePrinted=false;

    static {
        // The whole name must be exactly the type key followed by the name key, so ObjectNames
        // that carry any further keys are rejected even though the wider query returns them.
        Pattern pattern = Pattern.compile("Catalina:type=ThreadPool,name=[^,]*");
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> set = server.queryNames(new ObjectName("Catalina:type=ThreadPool,*"), null);
            for(ObjectName objectName : set) {
                if(pattern.matcher(objectName.toString()).matches()) {
                    try {
                        // These three reads are only probes: if any of them throws, the pool is
                        // skipped and run() never sees it.
                        server.getAttribute(objectName, "port");
                        server.getAttribute(objectName, "currentThreadsBusy");
                        server.getAttribute(objectName, "maxThreads");
                        logger.info("Tomcat ThreadPool Matched Pattern:"+objectName);
                        objectSet.add(objectName);
                    }catch (Exception e) {
                        logger.info("Skipping objectName:"+objectName+",Exception:"+e);
                    }
                }
            }
        }catch (Exception e) {
            // Exceptions that reach this point come from the query stage, before anything is
            // added, so objectSet stays empty and run() records nothing.
            logger.log(Level.SEVERE, "Exception while initializing Management metrics", e);
        }
    }
    @Override
    public void run() {
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            for(ObjectName objectName : objectSet) {
                Integer port = (Integer) server.getAttribute(objectName, "port");
                Integer bioThreadBusy = (Integer) server.getAttribute(objectName, "currentThreadsBusy");
                Integer maxThreads = (Integer) server.getAttribute(objectName, "maxThreads");
                ParamVO vo = new ParamVO("Jvm-Parameters", "Tomcat Busy Threads:"+port, "jvm","instance",System.currentTimeMillis(), bioThreadBusy);
                TimeSeries.max(vo);
                // Dividing maxThreads by 100 first makes the next step give a percentage directly.
                // For example, maxThreads 200 with 150 busy gives denom 2.0 and percent 75.0. A
                // maxThreads of 0 yields 0 rather than an infinite or NaN value.
                double denom = ((double)maxThreads)/100;
                double percent = denom == 0?0:((double)bioThreadBusy)/denom;
                ParamVO percentVo = new ParamVO("Jvm-Parameters", "Tomcat Busy Threads Percentage:"+port, "jvm","instance",System.currentTimeMillis(), percent);
                TimeSeries.max(percentVo);
                // The test is strictly greater than. With the default of 90, 90.0 raises no event
                // but 90.4 does, and it is reported rounded as 90.
                if(percent>threshold) {
                    Long eventVal = Math.round(percent);
                    Event.createEvent("TOMCAT_THREADS_EXHAUSTED", "Connector Port:"+port+" [Tomcat Busy Threads Percentage:"+eventVal+"%,Threshold:"+threshold+"%]", ""+port, "JVM_EVENT", eventVal);
                }
            }
        } catch (Exception e) {
            // Any failure ends this run's loop, so pools after the failing one are skipped until
            // the next run.
            if(!issuePrinted) {
                logger.log(Level.SEVERE, "Unable to get tomcat metrics", e);
                issuePrinted = true;
            }
        }
    }
}
