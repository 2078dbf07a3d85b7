package com.zoho.accounts.notification;

/**
 * A named Redis stream that is either running or stopped.
 */
public abstract class IAMStream {

	protected final String streamName;
	protected volatile boolean run = false;

	protected IAMStream(String streamName) {
		this.streamName = streamName;
	}

	public void startStream() {
		run = true;
	}

	public void stopStream() {
		run = false;
	}
}
