/*
 * Stand-in for the application-server framework's retry handler contract (com.adventnet.taskengine),
 * which no registry serves: decides whether and when the Scheduler runs a failed task again.
 */
package com.adventnet.taskengine;

import java.util.concurrent.TimeUnit;

public interface ScheduleRetryHandler {

    /**
     * The delay in milliseconds before retry number attempt (from 1) of a failed run, or -1 for
     * none, given the retry settings of the scheduled task (ScheduledTask_Retry).
     */
    long getRetryDelay(int attempt, int retryCount, long retryTimePeriod, TimeUnit retryUnit, int retryFactor);
}
