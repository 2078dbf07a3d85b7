/*
 * Acts as a watchdog for a running task. invoke schedules a monitor on the monitor executor to
 * fire after the given delay in milliseconds. When it fires, it cancels the watched future with
 * interruption if it has not finished, then logs and raises a hung-thread alert.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.internal.Util;
import com.zoho.resource.task.TaskExecutor;
import com.zoho.resource.task.TaskRunnable;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskMonitor extends TaskRunnable {

	private Future future = null;
	private TaskExecutor.ExecutorConstants executor = null;
	private String threadInfo;
	private static final Logger LOGGER = Logger.getLogger(TaskMonitor.class.getName());

	private TaskMonitor(Future future, TaskExecutor.ExecutorConstants executor, String threadInfo) {
		this.future = future;
		this.executor = executor;
		this.threadInfo = (threadInfo!= null)?threadInfo:"";
	}
	@Override
	public void runTask() {
		// The future must be non-null, since it is the lock. The alert is sent only when cancel
		// succeeds, so a task that completes between isDone and cancel raises no alert.
		synchronized (future) {
			try {
				if(!future.isDone()) {
					if(future.cancel(true)) {
						LOGGER.log(Level.SEVERE, "Thread is Interrupted. Reason :: Thread got hunged. {0}", threadInfo);
						Util.sendThreadHungAlert(threadInfo);
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Monitor Thread is Interrupted.",e);
			}
		}
	}
	
	public static void invoke(Future futureTask, TaskExecutor.ExecutorConstants executor, long delay, String threadInfo) 
			throws Exception {
		
		TaskExecutor.getInstance(TaskExecutor.ExecutorConstants.MonitorExecutor).
			scheduleTaskDelay(new TaskMonitor(futureTask, executor, threadInfo), delay, TimeUnit.MILLISECONDS);
	}	
}
