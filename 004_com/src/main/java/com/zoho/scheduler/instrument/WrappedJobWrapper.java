package com.zoho.scheduler.instrument;

import com.zoho.scheduler.JobWrapper;
import com.zoho.scheduler.QueuedJob;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The JobWrapper used when instrumentation is on: also logs how long each job took on its thread.
 */
public class WrappedJobWrapper extends JobWrapper {

	private static final Logger LOGGER = Logger.getLogger(WrappedJobWrapper.class.getName());
	private final QueuedJob job;

	public WrappedJobWrapper(QueuedJob job) {
		super(job);
		this.job = job;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		try {
			super.run();
		} finally {
			LOGGER.log(Level.INFO, "Job {0} of queue {1} took {2} ms", new Object[] {job.getJobID(), job.getQueueID(), System.currentTimeMillis() - start}); //No I18N
		}
	}
}
