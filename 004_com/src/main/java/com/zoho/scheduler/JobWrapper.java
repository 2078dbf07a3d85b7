/*
 * Runs one queued job on a pool thread and reports the outcome back to the server through IClient.
 * run first scopes the thread to the job's tenant. It returns the job early if that fails or the
 * account is inactive. Otherwise it prepares listener info and executes the job class, inside a
 * transaction unless the timeout is -1. It then sends back the job with its updated times and
 * flags, and records stats. All wrappers share static state: a queue-name cache, the stats switch,
 * the listener list and the transaction manager.
 */
package com.zoho.scheduler;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.sas.audit.TransactionAudit;
import com.adventnet.sas.ds.DSParams;
import com.adventnet.sas.ds.SASThreadLocal;
import com.zoho.instrument.HistogramDispatcher;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ParamVO;
import com.zoho.instrument.TimeSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

public class JobWrapper implements Runnable {
	private static final Logger LOGGER = Logger.getLogger(JobWrapper.class.getName());
	/**
	 * Filled lazily by getQueueName and shared by all wrappers.
	 */
	private static ConcurrentHashMap<Long, String> queueIDVsQueueName = new ConcurrentHashMap<Long, String>();
	/**
	 * Set to false by either stats method when a queue name resolves to null. From then on
	 * getQueueName stops fetching, and no stats are sent for any queue.
	 */
	private static boolean sendTEStats = true;
	/**
	 * Filled by addListener. While it is empty, scJob stays null and listener notification is
	 * skipped.
	 */
	private static List<ScheduleListener> listenerList = new ArrayList<ScheduleListener>();

	private QueuedJob job;
	/**
	 * Built per run only when listeners exist; otherwise null.
	 */
	private ScheduleJob scJob;
	/**
	 * Shared by every wrapper; invokeRunnableJob sets its timeout for each job before beginning.
	 */
	private static TransactionManager tManager = null;

	static {
		tManager = DataAccess.getTransactionManager();
	}

	public JobWrapper(QueuedJob job) {
		this.job = job;
	}

	public void run() {
		try {
			Long jobID = this.job.getJobID();
			Long schemaID = this.job.getSchema();
			Long userID = this.job.getUserID();
			Long queueID = this.job.getQueueID();

			// If scoping fails, the job is not run, but it is still stamped with a finish time and
			// sent back to the server.
			try {
				setThreadLocal();
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "Error while setting threadlocal for job - " + jobID + "  with queueID - "
						+ queueID + ". User details : user ID - " + userID + "customer ID - " + schemaID
						+ ".Job cannot be executed because - ", e);
				this.job.setJobFinishTime(System.currentTimeMillis());

				IClient client = ProxyFactory.getInstance().getIClient();
				client.submitJobToServer(job);

				return;
			}

			LOGGER.info("job id : " + job.getJobID() + " user id is : " + SASThreadLocal.getUserId());

			// An inactive account gets its commission status cleared, and the job is returned
			// without running.
			if (!SASThreadLocal.isAccountActive()) {
				String msg = "Account is no longer active, so setting commission status as false for job - " + jobID;
				LOGGER.log(Level.INFO, msg);
				job.setCommisionStatus(false);

				IClient client = ProxyFactory.getInstance().getIClient();
				client.submitJobToServer(job);
				
				return;
			}

			// Must follow setThreadLocal, because it reads the user ID from SASThreadLocal.
			initializeScheduleInfo();

			String repetitionName = this.job.getRepetitionName();
			if (repetitionName != null)
				TEThreadLocal.set(this.job.getUserID(), this.job.getSchema(), repetitionName);

			executeJob();

			// The reschedule flag is settled before submission so the server receives it with the
			// job.
			checkTEThreadLocalAndSetProp(job);

			IClient client = ProxyFactory.getInstance().getIClient();
			client.submitJobToServer(this.job);

			LOGGER.log(Level.FINE, "Job : " + this.job.getJobID() + " submited to client after execution");
			// Only successful runs are reported here; failures are counted inside executeJob.
			if (sendTEStats && this.job.getExecutionStatus()) {
				sendTEStats(this.job);
			}

		} catch (Throwable excp) {
			// Any throwable is logged and swallowed so the pool thread survives; in this case the
			// job is not sent back to the server.
			LOGGER.log(Level.SEVERE, "Exception in executing task (JobId : " + this.job.getJobID() + ") : ", excp);
			return;
		} finally {
			// Pool threads are reused, so job state must not leak into the next job.
			TEThreadLocal.clear();
		}
	}

	private void executeJob() {
		// Every failure is caught here, so run always continues to submission; executionStatus is
		// set true only on success.
		String originalThreadName = Thread.currentThread().getName();
		String className = "";
		try {
			String threadName = this.job.getQueueID() + "-" + this.job.getJobID() + "-" + SASThreadLocal.getSchemaName();
			// The thread is renamed "<queueID>-<jobID>-<schemaName>" while the job runs and
			// restored in finally.
			Thread.currentThread().setName(threadName);

			long jobStartTime = this.job.getTimeOfExecution();

			// If the job is due 10,000 ms from now, the thread sleeps 10 s; if it is already due,
			// it runs at once.
			long timeDiff = jobStartTime - System.currentTimeMillis();

			// If job start time is grater than current time than thread will
			// be waited for the time diffrence between job start time & current time
			if (timeDiff > 0) {
				Thread.sleep(timeDiff);
			}

			// Stamped after the sleep, so start time minus scheduled time measures the dispatch
			// delay that sendTEStats reports.
			this.job.setJobStartTime(System.currentTimeMillis());
			className = this.job.getClassName();
			// The job class is loaded by name and built through its no-arg constructor.
			Object jobClass = (Object) Class.forName(className).newInstance();

			if (!(jobClass instanceof RunnableJob)) {
				throw new IllegalArgumentException(
						"The given job class doesn't implements com.zoho.scheduler.RunnableJob interface.");
			}
			RunnableJob task = (RunnableJob) jobClass;
			String beforeExecutionMsg = "Job to get executed now. Job Id: " + this.job.getJobID() + " ClassName : "
					+ this.job.getClassName() + " QueueID : " + this.job.getQueueID() + " scheduled time : "
					+ this.job.getTimeOfExecution() + " userId: " + this.job.getUserID() + " schemaId: "
					+ this.job.getSchema();
			LOGGER.log(Level.INFO, beforeExecutionMsg);
			invokeRunnableJob(task);

			this.job.setJobFinishTime(System.currentTimeMillis());
			this.job.setExecutionStatus(true);

			String postExecutionMsg = "Job : " + this.job.getJobID() + " ClassName : " + this.job.getClassName()
					+ " QueueID : " + this.job.getQueueID() + " schemaID : " + this.job.getSchema() + " userID : "
					+ SASThreadLocal.getUserId() + " scheduled time : " + this.job.getTimeOfExecution()
					+ " finish time : " + this.job.getJobFinishTime() + " start time :" + this.job.getJobStartTime()
					+ " executed for : " + (this.job.getJobFinishTime() - this.job.getJobStartTime())
					+ " milliseconds Job execution status: " + this.job.getExecutionStatus();
			LOGGER.log(Level.INFO, postExecutionMsg);
			if (scJob != null) {
				scJob.setExecutionStatus(true);
			}
		}
		catch (Throwable excp) {
			String message = "Execption while executin job: JobId : " + this.job.getJobID() + " ClassName : "
					+ this.job.getClassName() + " QueueID : " + this.job.getQueueID() + " schemaID : "
					+ this.job.getSchema() + " userID : " + this.job.getUserID();
			LOGGER.log(Level.SEVERE, message, excp);
			if (sendTEStats) {
				sendJobFailureStats(this.job);
			}
		} finally {
			Thread.currentThread().setName(originalThreadName);
		}
	}

	/**
	 * Without own-sequence generation, a job ID outside the main DB range or the main customer ID
	 * scopes the thread by user ID. Otherwise it scopes by customer ID with scoping disabled.
	 */
	private void setThreadLocal() throws Exception {
		Long jobId = this.job.getJobID();
		Long customerId = this.job.getSchema();
		Long userId = this.job.getUserID();
		LOGGER.log(Level.FINE, "customerId {0}", customerId);
		if (!JobProcessor.isOwnSeqGeneration()
				&& (!SASThreadLocal.isIdInMainDBRange(jobId) || customerId.equals(DSParams.MAIN_CUSTOMER_ID))) {
			LOGGER.log(Level.FINE, "setting threadlocal for user id:{0}", userId);
			SASThreadLocal.setThreadLocalForSQId(userId);
		} else {
			LOGGER.log(Level.FINE, "setting threadlocal for schema id:{0}", jobId);
			SASThreadLocal.setThreadLocal(customerId);
			SASThreadLocal.disableScoping();
		}
	}

	/**
	 * The timeout starts at the configured default and is replaced by the job's own value when
	 * positive. A value of -1 runs with no transaction, while 0 or other negatives use the
	 * default. Listeners get the complete notice in finally, even on failure.
	 */
	protected void invokeRunnableJob(RunnableJob task) throws Throwable {
		try {
			notifyStartToListeners(scJob);
			tManager.setTransactionTimeout(
					Integer.parseInt(PersistenceInitializer.getConfigurationValue("TransactionTimeOut")));
			if (this.job.getTransactionTimeout() > 0) {
				tManager.setTransactionTimeout(this.job.getTransactionTimeout());
			}
			if (this.job.getTransactionTimeout() == -1) {
				task.run(this.job.getJobID());
			} else {
				try {
					tManager.begin();
					task.run(this.job.getJobID());
					tManager.commit();
				} catch (Throwable excp) {
					// Rolled back and rethrown so executeJob logs the failure and counts it.
					tManager.rollback();
					throw excp;
				} finally {
					// Auditing runs after either a commit or a rollback.
					TransactionAudit.handleJob(tManager);
				}
			}
		} finally {
			notifyCompleteToListeners(scJob, this.job.getJobStartTime());
		}
	}

	/**
	 * Adds 1 to the "Failed jobs" series of the job's queue.
	 */
	private static void sendJobFailureStats(QueuedJob job) {
		try {
			String queueName = getQueueName(job.getQueueID());
			if (queueName == null) {
				sendTEStats = false;
				return;
			}
			ParamVO vo = new ParamVO("Jvm-Parameters", "Failed jobs", "TaskEngine", queueName,
					System.currentTimeMillis(), 1l);
			TimeSeries.sum(vo);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in sending TE failure Stats", e);
		}
	}

	/**
	 * Counts the completion. A dispatch delay over 5000 ms is also counted and averaged. Delay and
	 * run time go to the histogram when a dispatcher exists, and run time is averaged. For
	 * example, scheduled at 1000, started at 7000 and finished at 7300 gives a delay of 6000,
	 * counted as delayed, and a run time of 300.
	 */
	private static void sendTEStats(QueuedJob job) {
		try {

			String queueName = getQueueName(job.getQueueID());
			if (queueName == null) {
				sendTEStats = false;
				return;
			}
			ParamVO vo = new ParamVO("Jvm-Parameters", "Completed jobs", "TaskEngine", queueName,
					System.currentTimeMillis(), 1l);
			TimeSeries.sum(vo);

			HistogramDispatcher dispatcher = InstrumentManager.getHistDispatcher();
			if (job.getJobStartTime() - job.getTimeOfExecution() > 5000) {
				vo = new ParamVO("Jvm-Parameters", "Dispatch delayed jobs", "TaskEngine", queueName,
						System.currentTimeMillis(), 1l);
				TimeSeries.sum(vo);

				vo = new ParamVO("Jvm-Parameters", "Avg dispatch delay time", "TaskEngine", queueName,
						System.currentTimeMillis(), 1l);
				vo.setValue(job.getJobStartTime() - job.getTimeOfExecution());
				vo.setCount(1);
				TimeSeries.avg(vo);
			}

			vo = new ParamVO("Jvm-Parameters", "Avg dispatch delay time", "TaskEngine", queueName,
					System.currentTimeMillis(), 1l);
			vo.setValue(job.getJobStartTime() - job.getTimeOfExecution());
			vo.setCount(1);

			if (dispatcher != null) {
				dispatcher.add(vo);
			}

			vo = new ParamVO("Jvm-Parameters", "Avg job execution time", "TaskEngine", queueName,
					System.currentTimeMillis(), 1l);
			vo.setValue(job.getJobFinishTime() - job.getJobStartTime());
			vo.setCount(1);
			if (dispatcher != null) {
				dispatcher.add(vo);
			}
			TimeSeries.avg(vo);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in sending TE Stats", e);
		}
	}

	/**
	 * On a cache miss, the name is fetched with the ID as a string, and putIfAbsent keeps the
	 * first value stored. The final read returns null if nothing was cached, such as after a
	 * failed fetch or once stats are off.
	 */
	public static String getQueueName(Long queueID) {
		try {
			String queueName = queueIDVsQueueName.get(queueID);

			if (queueName == null && sendTEStats) {
				queueName = ProxyFactory.getInstance().getQueueName(queueID + "");
				queueIDVsQueueName.putIfAbsent(queueID, queueName);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable To fetch queueName:", e);
		}
		return queueIDVsQueueName.get(queueID);
	}

	/**
	 * Instantiates the class by name; a non-listener is logged and skipped, and errors are logged,
	 * not thrown.
	 */
	static void addListener(String className) {
		try {
			Class cl = Class.forName(className);
			Object obj = cl.newInstance();
			if (obj instanceof ScheduleListener) {
				listenerList.add((ScheduleListener) obj);
			} else {
				LOGGER.log(Level.INFO,
						"Configured Listener class: " + className + " is not an instance of ScheduleListener");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception during listener addition for " + className, e);
		}
	}

	/**
	 * Errors are logged, and scJob may stay null, which turns off notification for this run.
	 */
	private void initializeScheduleInfo() {
		try {
			if (listenerList.size() > 0) {
				scJob = new ScheduleJob(this.job.getJobID(), this.job.getClassName());
				scJob.setSchema(this.job.getSchema());
				scJob.setUserID(SASThreadLocal.getUserId());
				scJob.setTimeOfExecution(this.job.getTimeOfExecution());
				scJob.setScheduleID(this.job.getScheduleID());
				scJob.setQueueName(getQueueName(this.job.getQueueID()));
				scJob.setTransactionTimeout(this.job.getTransactionTimeout());

			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception during Schedule info initialization ", e);
		}

	}

	private static void notifyStartToListeners(ScheduleJob job) {
		if (job == null)
			return;
		// A failing listener is logged, and the remaining listeners are still notified.
		for (int i = 0; i < listenerList.size(); i++) {
			try {
				listenerList.get(i).start(job);
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE,
						"Exception during notify start to listener " + listenerList.get(i).getClass().getName(), e);
			}
		}
	}

	private static void notifyCompleteToListeners(ScheduleJob job, Long startTime) {
		if (job == null)
			return;
		// The start time is stamped before notifying so listeners can compute the run time.
		job.setStartTime(startTime);
		for (int i = 0; i < listenerList.size(); i++) {
			try {
				listenerList.get(i).complete(job);
			} catch (Throwable e) {
				LOGGER.log(Level.SEVERE,
						"Exception during notify complete to listener " + listenerList.get(i).getClass().getName(), e);
			}
		}
	}

	private static void checkTEThreadLocalAndSetProp(QueuedJob job) {

		// When TEThreadLocal asks for a reschedule, the flag is left alone; otherwise only a
		// successful job has its reschedule flag cleared.
		if (TEThreadLocal.shouldRescheduleJob()) {
			// consider reschedule as default so no need to set this property
		} else if (job.getExecutionStatus()) {
			job.setRescheduleFlag(false);
		}
	}
}
