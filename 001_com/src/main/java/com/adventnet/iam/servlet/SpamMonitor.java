package com.adventnet.iam.servlet;

import java.io.Serializable;

/**
 * A count of hits since a start time (the unverified signups from one country), kept serialized
 * in the cache between requests.
 */
public class SpamMonitor implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private final long initialisedTime;

	public SpamMonitor(int count, long initialisedTime) {
		this.count = count;
		this.initialisedTime = initialisedTime;
	}

	public int getCount() {
		return count;
	}

	public long getInitialisedTime() {
		return initialisedTime;
	}

	public void incrementCount() {
		count++;
	}

	public void decrementCount() {
		count--;
	}
}
