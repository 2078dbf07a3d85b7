package com.zoho.resource.util.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Times the steps of the request the current thread serves: a request starts with
 * setRequestStartTime or startTracking (which also give it a new request id), and each
 * traceTime logs its label with the milliseconds since the start.
 */
public class Tracker {

	private static final Logger LOGGER = Logger.getLogger(Tracker.class.getName());

	private static final ThreadLocal<long[]> START = new ThreadLocal<long[]>();
	private static final ThreadLocal<String> TRACKED_URI = new ThreadLocal<String>();

	public static void setRequestStartTime() {
		LogsRequestThreadlocal.newRequestID();
		START.set(new long[]{System.currentTimeMillis()});
		TRACKED_URI.remove();
	}

	public static void startTracking(String requestURI) {
		setRequestStartTime();
		TRACKED_URI.set(requestURI);
	}

	/**
	 * Logs label with the time since the request started (FINE).
	 */
	public static void traceTime(String label) {
		long[] start = START.get();
		if (start == null || !LOGGER.isLoggable(Level.FINE)) {
			return;
		}
		LOGGER.log(Level.FINE, "{0} {1} {2}: {3} ms", new Object[]{LogsRequestThreadlocal.getRequestID(), TRACKED_URI.get(), label, System.currentTimeMillis() - start[0]}); //No I18N
	}
}
