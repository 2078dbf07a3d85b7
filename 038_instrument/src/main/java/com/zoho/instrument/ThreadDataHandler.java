/*
 * Tracks in-flight requests together with the local-minute start at which each one's thread was
 * last seen using CPU, and reports threads whose CPU time has stopped changing. addThreadInfo
 * registers a request and removeRequest drops it. A timer started at class load calls
 * addHangedThreadsToMap every minute after a one-minute delay. That method refreshes each
 * request's CPU baseline and queues a row for each thread idle past the threshold. The timer task
 * then posts the queued rows as a HANGED_THREADS event.
 */
package com.zoho.instrument;

import com.zoho.instrument.event.Event;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadDataHandler {
	
	/**
	 * Maps each request to the local-minute start when its thread was last seen doing work.
	 */
	private static Map<Request,Long> map = new ConcurrentHashMap<Request, Long>();
	private static ThreadMXBean mxBean = ManagementFactory.getThreadMXBean();
	private static Logger logger = Logger.getLogger(ThreadDataHandler.class.getName());
	/**
	 * Rows waiting to be posted. The key's equality uses only the thread id and start time, so
	 * detecting the same request again replaces its row.
	 */
	private static Map<RequestDetails,ArrayList<String>> eventLogsToBeAdded = new ConcurrentHashMap<RequestDetails, ArrayList<String>>();
	
	static
	{
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				try {
					int noOfHangedThreads = addHangedThreadsToMap();
					long currentTime = System.currentTimeMillis();
					if(noOfHangedThreads > 0){
		    			ArrayList<ArrayList<String>> eventLogs = new ArrayList<ArrayList<String>>();
		    			ArrayList<String> headings = new ArrayList<String>();
		    			headings.add("Thread ID");
		    			headings.add("Thread Name");
		    			headings.add("Hanged Since");
		    			headings.add("Hanged Till");
		    			headings.add("Stack Trace");
		    			eventLogs.add(headings);
    					for(RequestDetails reqDetails : eventLogsToBeAdded.keySet()) {
    						// Rows whose last detection is more than an hour old are dropped. Rows
    						// kept from an earlier failed post are sent again.
    						if(reqDetails.lastUpdatedTime < (currentTime - (60 * 60 * 1000))) { //if the hanged thread hasn't started working since last one hour, remove it from map
    							eventLogsToBeAdded.remove(reqDetails);
    						} else {
    							eventLogs.add(eventLogsToBeAdded.get(reqDetails));
    						}
    					}
						// The count excludes the header row, so it reflects the rows actually sent
						// and not noOfHangedThreads.
						boolean eventAdded = Event.createEvent("HANGED_THREADS", "No. of hanged threads:"+(eventLogs.size()-1), null, null, eventLogs, "HANGED_THREADS_DETAILS",(long)(eventLogs.size()-1));
						if(eventAdded) { //if the event has been posted successfully, clear the map containing the hanged threads
							eventLogsToBeAdded.clear();
						}
    				}
    				else{
    					eventLogsToBeAdded.clear(); //if no thread is hanging, clear the map
    				}
				} catch (Exception e) {
					logger.log(Level.SEVERE,"Exception while sending hanged thread data to MI",e);

				}
			}
		};
		new Timer().schedule(task, 60000, 60000);
	}
	
	public static void addThreadInfo(Request req)
	{
		long time = System.currentTimeMillis();
		int offset = TimeZone.getDefault().getOffset(time);
		// Same local-minute flooring as in addHangedThreadsToMap.
		time = ((time + offset) / (60 * 1000) ) * 60 * 1000  - (offset);		
		map.put(req,time);
	}
	
	static void removeRequest(Request req)
	{
		map.remove(req);
	}
	
	public static int  addHangedThreadsToMap()
	{
		
		long time = System.currentTimeMillis();
		int offset  = TimeZone.getDefault().getOffset(time);
		time = ((time + offset) / (60 * 1000) ) * 60 * 1000  - (offset);
		
		Set<Request> requests = map.keySet(); // requests currently being tracked
		
		int noOfHangedThreads = 0;
		
		for (Request req : requests)
		{
				// A status of 1 is checked for CPU progress and a status of 0 stops tracking. Any
				// other value leaves the entry untouched.
				if(req.getISCompleted() == 1){
				
					long currentCpuTime = mxBean.getThreadCpuTime(req.getThreadID()); //check if the threadCpuTime has changed
					
					if(currentCpuTime == req.oldCpuTime) // if thread's CPU time has NOT changed
					{
						
						req.noOfSameStateSeen++;
						
						ThreadInfo th =  mxBean.getThreadInfo(req.getThreadID());
						
						// A null ThreadInfo means the thread is no longer alive, so the request is
						// dropped.
						if(th!=null)
						{	
							String builder = Request.convertArrayToString(req.currentThread.getStackTrace());				
							
							/* thread is said to be hanged if it has been in same state longer than the configured threshold. */
							/* Default threshold is 30 minutes */						
							int duration = (Configuration.getFromConstantMap(Configuration.Constants.HANGED_THREAD_THRESHOLD).intValue()==0) ? 1800 * 1000 :Configuration.getFromConstantMap(Configuration.Constants.HANGED_THREAD_THRESHOLD).intValue();
							
							
							Long lastWorkedTime = map.get(req); // last worked time for this thread
							
							// The threshold is in milliseconds and a configured value of 0 means
							// 1,800,000. For example, last work at 10:00 and a check at 10:31 give
							// 31 minutes, which exceeds 30 and marks the thread as hanged.
							if((time - lastWorkedTime) > duration)
							{
								ArrayList<String> element = new ArrayList<String>();
								element.add(th.getThreadId()+"");
								element.add(th.getThreadName());
								element.add(new Date(lastWorkedTime)+"");
								element.add(new Date(time)+"");
								element.add(builder);
								RequestDetails reqDetails = new RequestDetails(th.getThreadId(), req.getStartTime(), time);
								eventLogsToBeAdded.put(reqDetails,element);
								noOfHangedThreads++;
								
							}
						}
						
						else
						{
							map.remove(req);
							continue;
						}
						
					}
					
					else // if thread's CPU time has changed
					{
						// CPU time moved, so the baseline resets and the request counts as active
						// in this minute.
						req.oldCpuTime = currentCpuTime;
						req.noOfSameStateSeen = 0;
						map.put(req,time);
					}
					
				}
			
			else if(req.getISCompleted() == 0) 
			{
				map.remove(req);
			}
		}
		return noOfHangedThreads;
	}
	
	
	public static class ThreadDataContent
	{
		private Set<ThreadInfoVO> threadInfoSet;
		private int port = 0;
		public ThreadDataContent( Set<ThreadInfoVO> set ){
			threadInfoSet = set;
		}
		public Set<ThreadInfoVO> getThreadInfoSet() {
			return threadInfoSet;
		}
		public void setThreadInfoSet(Set<ThreadInfoVO> tsSet) {
			this.threadInfoSet = tsSet;
		}
		public int getPort() {
			return port;
		}
		public void setPort(int port) {
			this.port = port;
		}
	}
	
	/**
	 * Identifies a queued row by thread id and start time; lastUpdatedTime is left out of equals
	 * and hashCode so that it can be refreshed.
	 */
	public static class RequestDetails {
		long threadId;
		long startTime;
		long lastUpdatedTime;
		public RequestDetails(long threadId, long startTime, long lastUpdatedTime) {
			this.threadId = threadId;
			this.startTime = startTime;
			this.lastUpdatedTime = lastUpdatedTime;
		}
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (int) (startTime ^ (startTime >>> 32));
			result = prime * result + (int) (threadId ^ (threadId >>> 32));
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RequestDetails other = (RequestDetails) obj;
			if (startTime != other.startTime)
				return false;
			if (threadId != other.threadId)
				return false;
			return true;
		}
		
	}

}
