package com.zoho.resource.util.logs;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The id of the request the current thread serves, written in the logs and audits of the
 * request. A new id is given when a request starts (Tracker.setRequestStartTime or
 * Tracker.startTracking); a thread that started none gets one on first use.
 */
public class LogsRequestThreadlocal {

	private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

	private static final ThreadLocal<String> REQUEST_ID = new ThreadLocal<String>();

	/**
	 * The request id, a decimal number.
	 */
	public static String getRequestID() {
		String id = REQUEST_ID.get();
		if (id == null) {
			id = newRequestID();
		}
		return id;
	}

	/**
	 * Gives the current thread a new request id and returns it.
	 */
	static String newRequestID() {
		String id = String.valueOf(NEXT_ID.incrementAndGet());
		REQUEST_ID.set(id);
		return id;
	}
}
