package com.zoho.accounts.internal.audit;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What an audit executor does with an audit that its full queue can't take: the audit is dropped
 * and logged, so that the request that made it is neither blocked nor failed.
 */
public class AuditRejectionHandler implements RejectedExecutionHandler {

	private static final Logger LOGGER = Logger.getLogger(AuditRejectionHandler.class.getName());

	private final AtomicLong rejectedCount = new AtomicLong();

	@Override
	public void rejectedExecution(Runnable audit, ThreadPoolExecutor executor) {
		long rejected = rejectedCount.incrementAndGet();
		LOGGER.log(Level.WARNING, "Audit dropped, the executor is full: {0} (queued {1}, active {2}, dropped so far {3})", //No I18N
				new Object[] { audit, executor.getQueue().size(), executor.getActiveCount(), rejected });
	}
}
