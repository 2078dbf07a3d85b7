/*
 * Each event records a name, comment, part, scope, this instance's ip, the minute it was raised,
 * an optional value and an optional log table with its header. The createEvent overloads fill
 * missing arguments with null and return the result of passing the new event to EventHandler.add.
 * asMap and getObject convert an event to and from an integer-keyed map. Equality leaves out time,
 * value and log, so the same event raised in a later minute or with another value matches the one
 * already held.
 */
package com.zoho.instrument.event;

import com.zoho.instrument.InstrumentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * An event raised by this JVM, such as a long garbage collection. Events of the same name, part,
 * scope and ip are the same event; EventHandler keeps one of them active and suppresses repeats.
 */
public class Event {

	/**
	 * Field ids used by asMap and getObject; the event log, its header and the last updated time
	 * have no id and do not travel in the map.
	 */
	static final Integer EVENT_NAME = 1;
	static final Integer COMMENT = 2;
	static final Integer PART = 3;
	static final Integer SCOPE = 4;
	static final Integer IP = 5;
	static final Integer TIME = 6;
	static final Integer EVENT_VALUE = 7;

	private String eventName;
	private String comment;
	private String part;
	private String scope;
	private String ip;
	private long time;
	private long lastUpdatedTime;
	private Long eventVal;
	private ArrayList<ArrayList<String>> eventLog = new ArrayList<>();
	private String eventLogHeader;

	Event(String eventName, String comment, String part, String scope, long time) {
		this.eventName = eventName;
		this.comment = comment;
		this.part = part;
		this.scope = scope;
		// Taken from InstrumentManager.ip when the event is built; getObject then replaces it with
		// the ip carried in the map.
		this.ip = InstrumentManager.ip;
		this.time = time;
	}

	public static boolean createEvent(String eventName, String comment, String part, String scope) {
		return createEvent(eventName, comment, part, scope, null);
	}

	/**
	 * The event is stamped with the current minute. Returns whether EventHandler raised it.
	 */
	public static boolean createEvent(String eventName, String comment, String part, String scope, Long eventVal) {
		return createEvent(eventName, comment, part, scope, null, null, eventVal);
	}

	public static boolean createEvent(String eventName, String comment, String part, String scope, ArrayList<ArrayList<String>> eventLog, String eventLogHeader, Long eventVal) {
		// Integer division floors the current time to its minute, so 125000 ms gives 120000.
		Event event = new Event(eventName, comment, part, scope, (System.currentTimeMillis() / 60000) * 60000);
		event.eventVal = eventVal;
		// A null log keeps the empty list from the field initialiser, so getEventLogSize returns 0
		// rather than failing.
		if (eventLog != null) {
			event.eventLog = eventLog;
		}
		event.eventLogHeader = eventLogHeader;
		return EventHandler.add(event);
	}

	public String getEventName() {
		return eventName;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getPart() {
		return part;
	}

	public String getScope() {
		return scope;
	}

	public String getIp() {
		return ip;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(long lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public Long getEventVal() {
		return eventVal;
	}

	public ArrayList<ArrayList<String>> getEventLog() {
		return eventLog;
	}

	public int getEventLogSize() {
		return eventLog.size();
	}

	public String getEventLogHeader() {
		return eventLogHeader;
	}

	public Map<Integer, Object> asMap() {
		Map<Integer, Object> map = new HashMap<>();
		map.put(EVENT_NAME, eventName);
		map.put(COMMENT, comment);
		map.put(PART, part);
		map.put(SCOPE, scope);
		map.put(IP, ip);
		map.put(TIME, time);
		map.put(EVENT_VALUE, eventVal);
		return map;
	}

	public static Event getObject(Map<Integer, Object> map) {
		// TIME must be present and numeric because it is unboxed through Number; a missing
		// EVENT_VALUE leaves the value null.
		Event event = new Event((String) map.get(EVENT_NAME), (String) map.get(COMMENT), (String) map.get(PART), (String) map.get(SCOPE),
				((Number) map.get(TIME)).longValue());
		event.ip = (String) map.get(IP);
		Object val = map.get(EVENT_VALUE);
		// Reading through Number accepts whichever numeric type the map holds.
		event.eventVal = val == null ? null : ((Number) val).longValue();
		return event;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Event)) {
			return false;
		}
		Event e = (Event) obj;
		return Objects.equals(eventName, e.eventName) && Objects.equals(part, e.part) && Objects.equals(scope, e.scope) && Objects.equals(ip, e.ip);
	}

	@Override
	public int hashCode() {
		return Objects.hash(eventName, part, scope, ip);
	}
}
