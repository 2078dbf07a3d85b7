/*
 * Stand-in for the security filter library's FixedWindowThrottleRule (com.adventnet.iam.security),
 * which no registry serves: counts the accesses since the start of the current window, windows
 * following each other at the duration from the epoch; going over blocks the key.
 */
package com.adventnet.iam.security;

import java.util.Deque;

public class FixedWindowThrottleRule extends ThrottleRule {

    public FixedWindowThrottleRule(String duration, int threshold) {
        super(duration, threshold, false);
    }

    @Override
    int countInWindow(Deque<Long> accessTimes, long now) {
        long windowStart = now - now % getDurationInMillis();
        return (int) accessTimes.stream().filter(time -> time >= windowStart).count();
    }
}
