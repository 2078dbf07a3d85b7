/*
 * Stand-in for the application-server framework's default retry handler
 * (com.adventnet.taskengine.internal), which no registry serves: retries up to the retry count,
 * the first after the retry period, each next one after the period times the factor again (a
 * factor of 0 or 1 keeps the period).
 */
package com.adventnet.taskengine.internal;

import com.adventnet.taskengine.ScheduleRetryHandler;

import java.util.concurrent.TimeUnit;

public class DefaultScheduleRetryHandler implements ScheduleRetryHandler {

    public long getRetryDelay(int attempt, int retryCount, long retryTimePeriod, TimeUnit retryUnit, int retryFactor) {
        if (attempt > retryCount) {
            return -1L;
        }
        long delay = retryUnit.toMillis(retryTimePeriod);
        for (int i = 1; i < attempt && retryFactor > 1; i++) {
            delay *= retryFactor;
        }
        return delay;
    }
}
