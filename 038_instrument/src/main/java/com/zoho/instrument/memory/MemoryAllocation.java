package com.zoho.instrument.memory;

import java.lang.management.ManagementFactory;

/**
 * Heap bytes allocated so far by a thread, as the JVM counts them.
 */
public class MemoryAllocation {

	private static final com.sun.management.ThreadMXBean bean = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();

	public static long getAllocatedBytes(long threadId) {
		return bean.getThreadAllocatedBytes(threadId);
	}
}
