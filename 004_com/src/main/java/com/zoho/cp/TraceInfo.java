package com.zoho.cp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Who holds a pooled connection: the thread that borrowed it, when, from where, and the metadata
 * of its request. Traces sort by start time, the oldest first.
 */
public class TraceInfo extends com.adventnet.sas.ds.TraceInfo implements Comparable<TraceInfo> {

	private static final AtomicLong COUNTER = new AtomicLong();

	private final long id = COUNTER.incrementAndGet();
	private final long startTime = System.currentTimeMillis();
	private final String threadName = Thread.currentThread().getName();
	private final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
	private final Object metaData;

	public TraceInfo(Object metaData) {
		this.metaData = metaData;
	}

	public Object getMetaData() {
		return metaData;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getStartTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(startTime)); //No I18N
	}

	public long getDuration() {
		return System.currentTimeMillis() - startTime;
	}

	public String getThreadName() {
		return threadName;
	}

	public int compareTo(TraceInfo other) {
		int c = Long.compare(startTime, other.startTime);
		return c != 0 ? c : Long.compare(id, other.id);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Thread: ").append(threadName).append(", Started: ").append(getStartTimeString()).append(", Duration (ms): ").append(getDuration()).append(", Metadata: ").append(metaData).append(NEWLINE); //No I18N
		for (StackTraceElement element : stack) {
			sb.append("\tat ").append(element).append(NEWLINE); //No I18N
		}
		return sb.toString();
	}
}
