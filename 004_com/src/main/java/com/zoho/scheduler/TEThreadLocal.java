package com.zoho.scheduler;

/**
 * The repetition context of the job that runs on this thread. A task that is to run again on its
 * repetition calls rescheduleJob().
 */
public class TEThreadLocal {

	private static final ThreadLocal<Object[]> CONTEXT = new ThreadLocal<Object[]>();
	private static final ThreadLocal<Boolean> RESCHEDULE = new ThreadLocal<Boolean>();

	static void set(Long userID, Long schema, String repetitionName) {
		CONTEXT.set(new Object[] {userID, schema, repetitionName});
	}

	public static String getRepetitionName() {
		Object[] context = CONTEXT.get();
		return context == null ? null : (String) context[2];
	}

	public static void rescheduleJob() {
		RESCHEDULE.set(Boolean.TRUE);
	}

	static boolean shouldRescheduleJob() {
		return Boolean.TRUE.equals(RESCHEDULE.get());
	}

	static void clear() {
		CONTEXT.remove();
		RESCHEDULE.remove();
	}
}
