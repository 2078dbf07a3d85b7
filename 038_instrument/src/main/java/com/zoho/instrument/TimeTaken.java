package com.zoho.instrument;

/**
 * Running total of time spent in one component during a request.
 */
public class TimeTaken {

	private long timeTaken;

	public void inc(long value) {
		timeTaken += value;
	}

	public long getTimeTaken() {
		return timeTaken;
	}
}
