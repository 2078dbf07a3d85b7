/*
 * Tracks configured events in shared static state. add stores an event only if it is configured
 * and at least the repeat interval has passed since the stored one, then writes a record to a
 * memory-mapped trace and queues any log rows. A timer clears events that stopped updating, and a
 * background thread writes queued logs to files. All of this state is set up once, in the static
 * block, before add or clear can run.
 */
package com.zoho.instrument.event;

import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.TSHandler;
import com.zoho.instrument.memorymapping.DMRequestTracing;
import com.zoho.instrument.memorymapping.MemoryMapDS;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventHandler {
	private static Logger logger = Logger.getLogger(EventHandler.class.getName());
	/**
	 * Maps each event to itself so an equal incoming event can look up the stored instance and its
	 * times.
	 */
	private static ConcurrentHashMap<Event, Event> eventMap = new ConcurrentHashMap<Event, Event>();
	private static LinkedBlockingQueue<Event> eventWithLogs = new LinkedBlockingQueue<Event>();
	private static DMRequestTracing eventTracing;
	/**
	 * Ten widths handed to addRequest together with the ten fields built in addToEventFile, listed
	 * in the same order as those fields.
	 */
	private static int[] fieldSize = {22,44,23,237,5,27,4,8,22,22};
	
	static {
		eventTracing = new DMRequestTracing("EventMap", 425, "|", false);
		TimerTask task = new TimerTask() {
			public void run() {
				try {
					Set<Event> events = eventMap.keySet();
					// Rounds down to the whole minute, so 125000 ms becomes 120000.
					Long currentTime = ((System.currentTimeMillis()/60000)*60*1000);//accurate time by minute
					for (Event event : events) {
						Event e = eventMap.get(event);
						Long clearTime = Configuration.getEventClearTime(event.getEventName());
						// For example, lastUpdated 600000, clearTime 300000 and now 960000 give a
						// gap of 360000 above 300000, so the event is cleared and stamped 660000.
						// Events with no clear time are never cleared here.
						if (clearTime!=null && currentTime - e.getLastUpdatedTime() > clearTime) {
							Long time = e.getLastUpdatedTime();
							e.setTime(time + 60000);// to clear in next minute
							e.setComment("");
							clear(e);//event removal from CHM
						}
					}
				}catch (Exception e) {
					logger.log(Level.SEVERE, "Exception while clearing events", e);
				}
			}
		};
		TSHandler.getTimer().schedule(task,60000,60000);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Blocks on take until add queues an event with log rows. Any failure is logged
				// and the loop keeps running, so one bad log never stops later ones.
				while (true) {
					try {
						Event event = eventWithLogs.take();
						String eventLogString = getEventLogString(event);
						addEventLogToFile(event, eventLogString);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception while writing to event log", e);
					}
				}
			}
		});
		thread.start();
	}
	
	
	
	static boolean add(Event event){
		
		// Nothing is tracked when the memory map could not be created.
		if (!eventTracing.memMapCreated) {
			return false;
		}
		
		boolean hasEventConfig = Configuration.hasEventConfig(event.getEventName());
		if(!hasEventConfig){
			return false;	
		}
		
		Event tempEvent = eventMap.get(event);
		// With no stored event the previous time stays 0, so a first event passes the repeat check
		// whenever its own time is at least repeatFreq.
		Long time = 0L;
		if(tempEvent != null){
			time = tempEvent.getTime();
			// Even a suppressed repeat refreshes the stored event's last-update time, which keeps
			// the timer from clearing an event that is still firing.
			tempEvent.setLastUpdatedTime(event.getTime());
		}
		
		Long repeatFreq = Configuration.getEventRepeatFreq(event.getEventName());
		Long eventClearTime = Configuration.getEventClearTime(event.getEventName());
		boolean clearEventOnRestart = Configuration.getClearEventOnRestart(event.getEventName());
		
		if (event.getTime() - time >= repeatFreq) {
			event.setLastUpdatedTime(event.getTime());
			if (event.getEventLogSize() > 0) {
				eventWithLogs.add(event);
			}
			eventMap.put(event, event);
			// Clear type -1 marks a raised event. The clear-time field is 0 when the event clears
			// on restart, otherwise the configured clear time, or -1 when none is set.
			addToEventFile(event,-1,clearEventOnRestart?0:eventClearTime==null?-1:eventClearTime,event.getEventVal());
			return true;
		}
		return false;
	}
	
	static boolean clear(Event event){ //write a clear entry to the mem map and drop the event
		// Only events present in the map get a clear record (clear type 0), so clearing twice
		// writes one entry.
		if(eventMap.contains(event)){
			addToEventFile(event,0,0L,0L);
			eventMap.remove(event);
			return true;
		}
		return false;
	}

	/**
	 * Produces text of the form {"header":[["a","b"],["c"]]}: one inner array per row, with every
	 * column quoted and joined by commas.
	 */
	private static String getEventLogString(Event event) {
		StringBuilder builder = new StringBuilder("{\"" + event.getEventLogHeader() + "\":[");
		ArrayList<ArrayList<String>> eventLog = event.getEventLog();
		for (int i=0; i< eventLog.size(); i++) {
			builder.append("[");
			ArrayList<String> columns = eventLog.get(i);
			boolean isFirst = true;
			for (String column : columns) {
				if(!isFirst) {
					builder.append(",");
				}
				builder.append("\"" + column + "\"");
				isFirst = false;
			}
			builder.append("]");
			if(i != (eventLog.size() - 1)) {
				builder.append(",");
			}
		}
		builder.append("]}");
		return builder.toString();
	}
	
	private static void addEventLogToFile(Event event, String eventLogString) throws Exception {
		// The name is built from the pid, event name, part, port and event time, with "0" for a
		// null part or port, so every logged occurrence gets its own file.
		File mmFile = new File("/tmp/mi_mm/" + MemoryMapDS.getPid() + "_" + event.getEventName() + "_" + getDataToWrite(event.getPart(), "0") + "_" + getDataToWrite(InstrumentManager.getPort(), "0") + "_" + event.getTime() + ".eventlog");
		File path = new File("/tmp/mi_mm/");
		if (!path.exists()) {
			path.mkdir();
		}
		// The directory and file are opened to all users (ownerOnly false), so other processes can
		// read and write them.
		path.setExecutable(true, false);
		path.setReadable(true, false);
		path.setWritable(true, false);
		mmFile.createNewFile();
		mmFile.setReadable(true, false);
		mmFile.setWritable(true, false);
		RandomAccessFile file = new RandomAccessFile(mmFile, "rw");
		FileChannel fc = file.getChannel();
		FileLock lock = null;
		try {
			fc.write(ByteBuffer.wrap(eventLogString.getBytes()));
			// force(false) pushes the written content to storage before the file is closed.
			fc.force(false);
		} finally {
			if(lock != null) {
				lock.release();
			}
			file.close();
		}
	}

	private static void addToEventFile(Event event, int clearType, Long clearEventTime, Long eventVal){
		String[] fields = {"0:"+event.getTime(),"1:"+event.getEventName(),"10:"+getDataToWrite(event.getPart(), "0"),"8:"+event.getComment(),"2:"+clearType,"11:"+getDataToWrite(event.getIp(), ""),"3:"+event.getScope(),"7:"+getDataToWrite(InstrumentManager.getPort(), "0"),"15:"+clearEventTime,"16:"+getDataToWrite(eventVal, "0")};
		eventTracing.addRequest(fields, fieldSize);
	}
	
	/**
	 * Replaces null with the given default so no field or file name contains "null".
	 */
	private static Object getDataToWrite(Object value, String defaultVal) {
		return value == null ? defaultVal : value;
	}
	
	/**
	 * The numeric keys written as prefixes ("0:", "1:" and so on) on the fields in addToEventFile.
	 */
	static final int TIME = 0;
	static final int EVENT_NAME = 1;
	static final int EVENT_STATUS = 2;
	static final int IS_SERVICE_EVENT = 3;
	static final int PART = 10;
	static final int PORT = 7;
	static final int COMMENT = 8;
	static final int SET_IP = 11;
	static final int CLEAR_EVENT_TIME_AFTER_RESTART = 15;
	static final int EVENT_VALUE = 16;
	
	/**
	 * Holds one event's settings: clear time, repeat frequency and whether to clear on restart.
	 */
	public static class EventConfig {
		
		private String eventName;
		private Long clearEventTime;
		private Long repeatFreq;
		private boolean clearOnRestart;
		
		public String getEventName(){
			return eventName;
		}
		
		public Long getClearEventTime(){
			return clearEventTime;
		}
		
		public Long getRepeatFreq(){
			return repeatFreq;
		}
		
		public boolean getClearOnRestart(){
			return clearOnRestart;
		}
		
		public EventConfig(String eventName, Long clearEventTime, Long repeatFreq, boolean clearOnRestart){
			this.eventName = eventName;
			this.clearEventTime = clearEventTime;
			this.repeatFreq = repeatFreq;
			this.clearOnRestart = clearOnRestart;
		}
	}
	
	/**
	 * Carries a set of events along with an optional port; getSet and getEvents return the same
	 * set.
	 */
	public static class EventListVO{
		private Set<Event> events = new HashSet<Event>();
		private Integer port;
		public EventListVO(Set<Event> events){
			this.events = events;
		}
		public void setPort(Integer port){
			this.port = port;
		}
		public Set<Event> getEvents(){
			return events;
		}
		public Integer getPort(){
			return port;
		}
		
		public Set<Event> getSet(){
			return this.events;
		}
	}
	
}
