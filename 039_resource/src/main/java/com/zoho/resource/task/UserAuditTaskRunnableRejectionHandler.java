package com.zoho.resource.task;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs a user audit task that the full queue rejects in the thread that offered it, marked as
 * rejected: the task then keeps its entry for later (its rejection task) instead of writing it,
 * and clears the mark (resetIsRejected).
 */
public class UserAuditTaskRunnableRejectionHandler implements RejectedExecutionHandler {

	private static final ThreadLocal<Boolean> REJECTED = new ThreadLocal<Boolean>();

	@Override
	public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
		REJECTED.set(Boolean.TRUE);
		try {
			task.run();
		} finally {
			REJECTED.remove();
		}
	}

	/**
	 * Whether the task running in this thread was rejected by its queue.
	 */
	public static boolean isRejected() {
		return Boolean.TRUE.equals(REJECTED.get());
	}

	public static void resetIsRejected() {
		REJECTED.remove();
	}
}
