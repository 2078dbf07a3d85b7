package com.zoho.cache.cg;

import java.util.concurrent.atomic.AtomicLong;

import redis.clients.jedis.Jedis;

/**
 * One Redis connection taken from a pool and not yet given back: who took it, when and where.
 * Traces sort oldest first, so the longest-held connections lead a report.
 */
public class RedisTraceInfo implements Comparable<RedisTraceInfo> {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final long sequence = SEQUENCE.incrementAndGet();

	long startTime;
	String startTimeString;
	StackTraceElement[] stackTrace;
	String threadName;
	String poolName;
	Jedis jedis;

	/**
	 * How long, in milliseconds, the connection has been held.
	 */
	public long getDuration() {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	public int compareTo(RedisTraceInfo other) {
		int byTime = Long.compare(startTime, other.startTime);
		return byTime != 0 ? byTime : Long.compare(sequence, other.sequence);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" [pool: ").append(poolName).append(", thread: ").append(threadName) //No I18N
			.append(", taken at: ").append(startTimeString).append(", held for: ").append(getDuration()).append(" ms]"); //No I18N
		if (stackTrace != null) {
			for (StackTraceElement element : stackTrace) {
				sb.append(System.lineSeparator()).append("\tat ").append(element); //No I18N
			}
		}
		return sb.toString();
	}
}
