package com.zoho.resource.task;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task run by a TaskExecutor pool. It is made on the thread that submits it, and takes with it
 * that thread's values that are InheritableThreadLocalValues (each gives its child's copy); on the
 * pool thread those values are installed, runTask() runs, and the thread's values are cleared.
 */
public abstract class TaskRunnable implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(TaskRunnable.class.getName());

	private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	/**
	 * A thread value that a task carries from the submitting thread to the thread that runs it.
	 */
	public interface InheritableThreadLocalValue<T> {
		/**
		 * The copy of parentValue (kept under key) that the task's thread gets.
		 */
		T childValue(String key, T parentValue);
	}

	private final Map<String, Object> inherited = new HashMap<String, Object>();

	@SuppressWarnings({"unchecked", "rawtypes"})
	protected TaskRunnable() {
		for (Map.Entry<String, Object> e : VALUES.get().entrySet()) {
			if (e.getValue() instanceof InheritableThreadLocalValue) {
				inherited.put(e.getKey(), ((InheritableThreadLocalValue) e.getValue()).childValue(e.getKey(), e.getValue()));
			}
		}
	}

	public abstract void runTask() throws Exception;

	/**
	 * Runs when the pool's queue is full and the task can't be queued. By default the task is
	 * dropped with a warning.
	 */
	public void runRejectionTask() throws Exception {
		LOGGER.log(Level.WARNING, "Task rejected as the queue is full: {0}", this); //No I18N
	}

	@Override
	public void run() {
		clearThreadLocal();
		VALUES.get().putAll(inherited);
		try {
			runTask();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while running task " + this, e); //No I18N
		} finally {
			clearThreadLocal();
		}
	}

	public static Object getThreadLocal(String key) {
		return VALUES.get().get(key);
	}

	/**
	 * The value under key; when there is none, the one that creator gives, kept under key.
	 */
	public static Object getThreadLocal(String key, Supplier<?> creator) {
		Map<String, Object> values = VALUES.get();
		Object value = values.get(key);
		if (value == null) {
			value = creator.get();
			values.put(key, value);
		}
		return value;
	}

	/**
	 * Keeps value under key and returns the value kept before, if any.
	 */
	public static Object setThreadLocal(String key, Object value) {
		return VALUES.get().put(key, value);
	}

	public static Object removeThreadLocal(String key) {
		return VALUES.get().remove(key);
	}

	public static void clearThreadLocal() {
		VALUES.remove();
	}
}
