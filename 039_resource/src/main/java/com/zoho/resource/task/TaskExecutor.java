package com.zoho.resource.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.json.JSONObject;

import com.adventnet.persistence.DataAccess;

/**
 * Named pools of threads that run tasks in the background. Each name has one pool, made on first
 * use with DEFAULT_CORE_POOL_SIZE threads and a queue of MAX_QUEUE_SIZE tasks; a task that finds
 * the queue full is rejected, and a TaskRunnable's runRejectionTask() runs in its place.
 */
public class TaskExecutor {

	private static final Logger LOGGER = Logger.getLogger(TaskExecutor.class.getName());

	static final int DEFAULT_CORE_POOL_SIZE = 5;
	static final int MAX_QUEUE_SIZE = 10000;

	private static final Map<String, TaskExecutor> POOLS = new ConcurrentHashMap<String, TaskExecutor>();

	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "TaskExecutor-scheduler"); //No I18N
		t.setDaemon(true);
		return t;
	});

	/**
	 * The named task pools (the same names as the top-level ExecutorConstants).
	 */
	public enum ExecutorConstants {
		Default,
		AuditExecutor,
		UserAuditExecutor,
		BackupUserAuditExecutor,
		ApiAuditExecutor,
		OAuthAuditExecutor,
		AMFAScoreAuditExecutor,
		AccountRecoveryAuditExecutor,
		UserAccountsExecutor,
		DCLUpdateExecutor,
		SignOutExecutor,
		ReauthExecutor,
		OAuthLastActivityExecutor,
		NotificationExecutor,
		NewNotificationExecutor,
		MailNotificationExecutor,
		MailAlertExecutor,
		InActiveAlertMailExecutor,
		SMSAlertExecutor,
		PushNotifyAlertExecutor,
		PubSubExecutor,
		MonitorExecutor,
		PortalBulkUserAddExecutor,
		AddNewOrgUserToSmartGroupsExecutor,
		SyncExistingOrgUsersToSmartGroupExecutor,
		SyncSmartFieldUpdationsToSmartGroups,
		SyncUserUpdationsToSmartGroupsExecutor;
	}

	/**
	 * The keys of getQueueInfo.
	 */
	public enum QueueInfoKey {
		CORE_POOL_SIZE("core_pool_size"), //No I18N
		CURRENT_QUEUE_SIZE("current_queue_size"), //No I18N
		MAX_QUEUE_SIZE("max_queue_size"), //No I18N
		QUEUE_OCCUPIED_PERCENT("queue_occupied_percent"); //No I18N

		private final String value;

		QueueInfoKey(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private final String name;
	private final ThreadPoolExecutor pool;

	private TaskExecutor(final String name) {
		this.name = name;
		final AtomicInteger count = new AtomicInteger();
		ThreadFactory factory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + count.incrementAndGet()); //No I18N
				t.setDaemon(true);
				return t;
			}
		};
		pool = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE), factory, (task, executor) -> reject(task));
		pool.allowCoreThreadTimeOut(true);
	}

	private void reject(Runnable task) {
		if (task instanceof TaskFuture) {
			((TaskFuture) task).cancel(false);
			task = ((TaskFuture) task).task;
		}
		LOGGER.log(Level.WARNING, "Queue of {0} is full", name); //No I18N
		if (task instanceof TaskRunnable) {
			try {
				((TaskRunnable) task).runRejectionTask();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception in the rejection task of " + name, e); //No I18N
			}
		}
	}

	public static TaskExecutor getInstance(String name) {
		return POOLS.computeIfAbsent(name, TaskExecutor::new);
	}

	public static TaskExecutor getInstance(ExecutorConstants executor) {
		return getInstance(executor.name());
	}

	public static TaskExecutor getInstance(com.zoho.resource.task.ExecutorConstants executor) {
		return getInstance(executor.name());
	}

	/**
	 * Runs task in this pool; the returned FutureTask tells when it ended and can cancel it.
	 */
	public Future<?> submitTask(Runnable task) {
		TaskFuture future = new TaskFuture(task);
		try {
			Transaction transaction = DataAccess.getTransactionManager().getTransaction();
			if (transaction != null) {
				// A task that a write submits reads what the write stored: it runs once the
				// thread's transaction has ended.
				transaction.registerSynchronization(new Synchronization() {
					@Override
					public void beforeCompletion() {
					}

					@Override
					public void afterCompletion(int status) {
						pool.execute(future);
					}
				});
				return future;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Unable to wait for the transaction of a task of " + name, e); //No I18N
		}
		pool.execute(future);
		return future;
	}

	/**
	 * A task run through submitTask: keeps the task for the rejection path and logs what it threw.
	 */
	private class TaskFuture extends FutureTask<Object> {
		private final Runnable task;

		TaskFuture(Runnable task) {
			super(task, null);
			this.task = task;
		}

		@Override
		protected void done() {
			try {
				if (!isCancelled()) {
					get();
				}
			} catch (ExecutionException e) {
				LOGGER.log(Level.SEVERE, "Exception in a task of " + name, e.getCause()); //No I18N
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Submits task to this pool once delay has passed.
	 */
	public void scheduleTaskDelay(Runnable task, long delay, TimeUnit unit) {
		SCHEDULER.schedule(() -> submitTask(task), delay, unit);
	}

	public long getQueueSize() {
		return pool.getQueue().size();
	}

	/**
	 * Sets the pool's size; whether it changed.
	 */
	public boolean setCorePoolSize(int size) {
		if (size == pool.getCorePoolSize() && size == pool.getMaximumPoolSize()) {
			return false;
		}
		if (size > pool.getMaximumPoolSize()) {
			pool.setMaximumPoolSize(size);
			pool.setCorePoolSize(size);
		} else {
			pool.setCorePoolSize(size);
			pool.setMaximumPoolSize(size);
		}
		return true;
	}

	public ThreadPoolExecutor getThreadPoolInstance() {
		return pool;
	}

	public static long getQueueSize(ExecutorConstants executor) {
		return getInstance(executor).pool.getQueue().size();
	}

	public static long getQueueSize(com.zoho.resource.task.ExecutorConstants executor) {
		return getInstance(executor).pool.getQueue().size();
	}

	public static JSONObject getQueueInfo(ExecutorConstants executor) {
		return getInstance(executor).queueInfo();
	}

	public static JSONObject getQueueInfo(com.zoho.resource.task.ExecutorConstants executor) {
		return getInstance(executor).queueInfo();
	}

	private JSONObject queueInfo() {
		int queued = pool.getQueue().size();
		int max = queued + pool.getQueue().remainingCapacity();
		JSONObject info = new JSONObject();
		info.put(QueueInfoKey.CORE_POOL_SIZE.getValue(), pool.getCorePoolSize());
		info.put(QueueInfoKey.CURRENT_QUEUE_SIZE.getValue(), queued);
		info.put(QueueInfoKey.MAX_QUEUE_SIZE.getValue(), max);
		info.put(QueueInfoKey.QUEUE_OCCUPIED_PERCENT.getValue(), max == 0 ? 0 : queued * 100 / max);
		return info;
	}
}
