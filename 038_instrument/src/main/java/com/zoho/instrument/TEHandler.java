/*
 * Collects long-running scheduled jobs that RequestHolder's hang scan passes in. A timer runs
 * every minute and checks each tracked request's age against a threshold looked up by its custom
 * string. For each job over its threshold it builds a detail row and then emits one
 * TE_LONG_RUNNING_JOBS event: a heading row followed by every stored row less than an hour old.
 * Stored rows are cleared after the event is accepted, or when no job is over its threshold.
 */
package com.zoho.instrument;

import com.zoho.instrument.event.Event;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TEHandler
{
    private static ConcurrentHashMap<Request, Long> map = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<ThreadDataHandler.RequestDetails, ArrayList<String>> eventLogsToBeAdded = new ConcurrentHashMap<>();
    private static ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
    private static Logger logger = Logger.getLogger(TEHandler.class.getName());
    static
    {
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                try{
                    int noOfLongRunningJobs = sendLongRunningJobs();
                    if(noOfLongRunningJobs > 0)
                    {
                        long currentTime = System.currentTimeMillis();
                        ArrayList<ArrayList<String>> eventLogs = new ArrayList<ArrayList<String>>();
                        ArrayList<String> headings = new ArrayList<String>();
                        headings.add("ThreadPool");
                        headings.add("Job Id");
                        headings.add("Class Name");
                        headings.add("SAS ID");
                        headings.add("Scheduled Time");
                        headings.add("Job Started At");
                        headings.add("Executing for");
                        headings.add("Cpu Time(ms)");
                        headings.add("Stack Trace");
                        eventLogs.add(headings);
                        for (ThreadDataHandler.RequestDetails reqDetails : eventLogsToBeAdded.keySet()) {
                            // Rows whose lastUpdatedTime is more than 3,600,000 ms (one hour) old
                            // are dropped from the store instead of being sent.
                            if (reqDetails.lastUpdatedTime < currentTime - 1000 * 60 * 60){
                                eventLogsToBeAdded.remove(reqDetails);
                                continue;
                            }
                            eventLogs.add(eventLogsToBeAdded.get(reqDetails));
                        }
                        // The first row holds the headings, so size minus 1 is the job count. For
                        // example, three rows of jobs give "No. of Long Running Jobs:3".
                        boolean isEventAdded = Event.createEvent("TE_LONG_RUNNING_JOBS", "No. of Long Running Jobs:" + (eventLogs.size() - 1), null, null, eventLogs, "LONG_RUNNING_JOBS_DETAILS", (long) (eventLogs.size() - 1));
                        if(isEventAdded)
                        {
                            // If the event is not accepted, the rows stay and are offered again on
                            // the next run.
                            eventLogsToBeAdded.clear();
                        }
                    }
                    else
                    {
                        eventLogsToBeAdded.clear();
                    }
                }catch (Exception e){
                    logger.log(Level.SEVERE,"Exception while sending TE Long Running Jobs to MI",e );
                }
            }
        };
        // The first run is 60 seconds after class load, then every 60 seconds.
        new Timer().schedule(task, 1000 * 60, 1000* 60);
    }

    static void sendLongRunningJobs(Request req, Long duration)
    {
        if(req.getCustomString() == null) {
            return;
        }
        // putIfAbsent keeps the duration from the first report, because RequestHolder calls this
        // on every scan.
        map.putIfAbsent(req, duration);
    }

    static void removeRequest(Request req)
    {
        map.remove(req);
    }

    private static int sendLongRunningJobs()
    {
        int noOfLongRunningJobs = 0;
        Long currentTime = System.currentTimeMillis();

        for(Request req : map.keySet())
        {
            Long duration = currentTime - req.getStartTime();
            // A request whose getISCompleted() is 0 is dropped from tracking, but the threshold
            // check below still runs for it in this pass.
            if(req.getISCompleted() == 0)
            {
                map.remove(req);
            }

            // The threshold comes from Configuration.getTEConf for the job's custom string and is
            // compared with the age in milliseconds.
            if(duration > Configuration.getTEConf(req.getCustomString()).intValue())
            {
                String builder = Request.convertArrayToString(req.currentThread.getStackTrace());
                // Thread CPU time from the MXBean minus the request's getCpuTime() value.
                long currentCpuTime = (mxBean.getThreadCpuTime(req.getThreadID()) - req.getCpuTime());

                ArrayList<String> element = new ArrayList<String>();
                element.add(req.getCustomString());
                element.add(req.getCustomFieldID()+"");
                element.add(req.getURL());
                element.add(req.getUserid()+"");
                element.add(new Date(req.getCustomField2())+"");
                element.add(new Date(req.getStartTime())+"");
                element.add(getDuration(duration));
                element.add(currentCpuTime+"");
                element.add(builder);

                // The row is keyed by thread id, start time and the time of this pass, and the
                // one-hour pruning reads that time.
                eventLogsToBeAdded.put(new ThreadDataHandler.RequestDetails(req.getThreadID(), req.getStartTime(), currentTime), element);
                noOfLongRunningJobs++;
            }
        }
        return noOfLongRunningJobs;
    }


    /**
     * Walks from days down to seconds. For each unit that the remaining milliseconds strictly
     * exceed, it appends the whole count and keeps the remainder. Example: 3723000 gives " 1 hr 2
     * min 3 sec". Exactly 60000 skips minutes and gives " 60 sec", and values of 1000 or less give
     * "".
     */
    public static String getDuration(Long duration) {
        long[] arr = {1000,60*1000,60*60*1000,24*60*60*1000};
        String[] suf = {"sec","min","hr","days"};
        Long quotient ;
        String returnString = "";
        for(int count = 3; count> -1 ; count--) {
            if (duration > arr[count]) {
                quotient = duration % arr[count];
                duration = duration / arr[count];
                returnString = returnString + " " + duration + " " + suf[count];
                duration = quotient;
            }
        }
        return returnString;
    }


    /**
     * Pairs a set of TERequest with a port number.
     */
    public static class TELongRunningRequests
    {
        private Set<TERequest> requestSet;
        private int port;

        public TELongRunningRequests(Set<TERequest> set)
        {
            this.requestSet = set;
        }

        public Set<TERequest> getRequestSet()
        {
            return this.requestSet;
        }

        public void setRequestSet(Set<TERequest> tsSet)
        {
            this.requestSet = tsSet ;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
