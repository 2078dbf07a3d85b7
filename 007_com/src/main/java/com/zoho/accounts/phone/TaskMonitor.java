/*
 * Schedules a delayed check on another task's Future and, when the delay has elapsed on the
 * monitor executor, cancels that task with interruption if it has not finished, logs it as hung
 * and sends an alert. The constructor is private, so invoke is the only way to create and schedule
 * a monitor.
 */
package com.zoho.accounts.phone;

import com.adventnet.iam.internal.NotificationTaskRunnable;
import com.adventnet.iam.internal.Util;
import com.zoho.resource.task.ExecutorConstants;
import com.zoho.resource.task.TaskExecutor;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskMonitor extends NotificationTaskRunnable {

    private static final Logger LOGGER = Logger.getLogger(TaskMonitor.class.getName());
    
    private Future future;
    private ExecutorConstants executor;
    private String threadInfo;

    private TaskMonitor(Future future, ExecutorConstants executor, String threadInfo) {
        this.future = future;
        this.executor = executor;
        this.threadInfo = threadInfo != null ? threadInfo : "";
    }

    public void runTask() {

        // Locks on the Future itself, so other code synchronizing on the same Future cannot
        // interleave with this check-and-cancel.
        synchronized (future) {
            try {
                if ( !future.isDone() ) {
                    
                    // cancel returns false if the task finished or was cancelled after the isDone
                    // check, so the log and alert happen only when this call stopped it.
                    if (future.cancel(true)) {
                        LOGGER.log(Level.SEVERE, "Thread is Interrupted. Reason :: Thread got hunged. {0}", threadInfo);
                        Util.sendThreadHungAlert(threadInfo);
                    }
                }
            }
              catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Monitor Thread is Interrupted.", e);
            }
        }
    }

    public static void invoke(Future futureTask, ExecutorConstants executor, long delay, String threadInfo) throws Exception {
        
        // The delay is in milliseconds: a delay of 30000 checks the task 30 seconds after
        // scheduling.
        TaskExecutor.getInstance(ExecutorConstants.MonitorExecutor).scheduleTaskDelay(new TaskMonitor(futureTask, executor, threadInfo), delay, TimeUnit.MILLISECONDS);
    }

}
