/*
 * Stand-in for the security filter library's RollingWindowThrottleRule (com.adventnet.iam.security),
 * which no registry serves: counts the accesses of the last duration; going over locks the key by
 * a HIP (captcha) lock, or blocks it when hipLock is false.
 */
package com.adventnet.iam.security;

import java.util.Deque;

public class RollingWindowThrottleRule extends ThrottleRule {

    public RollingWindowThrottleRule(String duration, int threshold, boolean hipLock) {
        super(duration, threshold, hipLock);
    }

    @Override
    int countInWindow(Deque<Long> accessTimes, long now) {
        long from = now - getDurationInMillis();
        return (int) accessTimes.stream().filter(time -> time > from).count();
    }
}
